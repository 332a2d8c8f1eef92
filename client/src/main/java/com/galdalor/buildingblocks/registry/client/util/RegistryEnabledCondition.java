/*
 * Decides whether the registry client configuration applies, and when it does not, also turns off
 * the Eureka client. getMatchOutcome asks isRegistryEnabled, which reads the first matching on/off
 * property from the environment's property sources. On a no-match, disableEurekaClient puts
 * eureka.client.enabled=false at the front of the property sources through RegistryUtils. Because
 * that source comes first, later evaluations of this condition read false from it.
 */
package com.galdalor.buildingblocks.registry.client.util;

import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class RegistryEnabledCondition extends SpringBootCondition {

    /**
     * Shared with RegistryUtils, which writes this key as false.
     */
    final static String EUREKA_CLIENT_ENABLED = "eureka.client.enabled";
    private static final String REGISTRY_DISABLED_MESSAGE = "Registry client is disabled";
    /**
     * Checked in this order within each property source, so an earlier key wins inside one source.
     */
    private static final String[] PROPERTIES = {
        "registry.enable",
        "registry.enabled",
        "registry.client.enabled",
        EUREKA_CLIENT_ENABLED
    };

    @Override
    public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {

        if (isRegistryEnabled(context)) {
            return ConditionOutcome.match();
        }
        disableEurekaClient(context);
        return ConditionOutcome.noMatch(REGISTRY_DISABLED_MESSAGE);
    }

    private boolean isRegistryEnabled(ConditionContext context) {
        MutablePropertySources propertySources = ((ConfigurableEnvironment) context.getEnvironment()).getPropertySources();
        // Sources are walked in precedence order, and the first source holding any key decides.
        // Boolean.valueOf gives true only for "true" in any case, so "yes" disables the registry.
        for (PropertySource<?> propertySource : propertySources) {
            for (String property : PROPERTIES) {
                if (propertySource.containsProperty(property)) {
                    String propertyValue = propertySource.getProperty(property).toString();
                    return Boolean.valueOf(propertyValue);
                }
            }
        }
        // With no key set anywhere, the registry stays enabled.
        return true;
    }

    private void disableEurekaClient(ConditionContext context) {
        Environment env = context.getEnvironment();
        if (!(env instanceof ConfigurableEnvironment)) {
            return;
        }

        RegistryUtils.disableEurekaAutoConfiguration((ConfigurableEnvironment) env);
    }
}
