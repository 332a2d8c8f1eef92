/*
 * Checks the registry client when it is switched off, and the condition that decides whether it is
 * on. A full application run with registry.enabled=false must hold no EurekaClient, must serve a
 * no-op DiscoveryClient that knows only the local instance, and must expose
 * eureka.client.enabled=false. The condition is tested with a probe configuration across several
 * property sources: the first source that names any of the enable properties decides, and inside
 * that source a fixed name order decides.
 */
package com.galdalor.buildingblocks.registry.client;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.buildingblocks.registry.client.api.DiscoveryClient;
import com.galdalor.buildingblocks.registry.client.api.EnableRegistryClient;
import com.galdalor.buildingblocks.registry.client.impl.NoopDiscoveryClient;
import com.galdalor.buildingblocks.registry.client.impl.RegistryClientManagerImpl;
import com.galdalor.buildingblocks.registry.client.impl.RegistryPropertiesBean;
import com.galdalor.buildingblocks.registry.client.util.RegistryEnabledCondition;
import com.netflix.discovery.EurekaClient;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.env.MockEnvironment;

class RegistrySwitchedOffTest {

    @Test
    void switchedOffRegistryBuildsNoEurekaClientAndServesTheLocalInstance() {
        // No web server is started, and the application name becomes the local instance's service
        // id.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class)
            .web(WebApplicationType.NONE).run("--registry.enabled=false", "--spring.application.name=solo")) {
            assertThat(context.getBeansOfType(EurekaClient.class)).isEmpty();
            DiscoveryClient discovery = context.getBean(DiscoveryClient.class);
            assertThat(discovery).isInstanceOf(NoopDiscoveryClient.class);
            assertThat(discovery.getLocalServiceInstance().getServiceId()).isEqualTo("solo");
            assertThat(discovery.getServices()).isEmpty();
            // The switch is mirrored into eureka.client.enabled.
            assertThat(context.getEnvironment().getProperty("eureka.client.enabled")).isEqualTo("false");
        }
    }

    @Test
    void disabledManagerHasNoClientConfig() {
        RegistryPropertiesBean properties = new RegistryPropertiesBean();
        properties.setEnabled(false);
        // A manager built with enabled=false returns null client config, even though its other
        // collaborators are null.
        assertThat(new RegistryClientManagerImpl(properties, null, null, null, new MockEnvironment())
            .getEurekaClientConfig()).isNull();
    }

    @Test
    void firstPropertySourceNamingAnEnabledPropertyDecides() {
        ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(Probe.class);
        // With no property set the condition matches, so the registry counts as enabled by
        // default.
        runner.run(context -> assertThat(context).hasSingleBean(Probe.class));
        // Within one source the names are read in the order registry.enable, registry.enabled,
        // registry.client.enabled, eureka.client.enabled.
        runner.withPropertyValues("eureka.client.enabled=true", "registry.client.enabled=false")
            .run(context -> {
                // registry.client.enabled is read before eureka.client.enabled, so its false wins,
                // and the decision is written back into eureka.client.enabled.
                assertThat(context).doesNotHaveBean(Probe.class);
                assertThat(context.getEnvironment().getProperty("eureka.client.enabled")).isEqualTo("false");
            });
        // registry.enable is read before registry.enabled, so its false decides.
        runner.withPropertyValues("registry.enable=false", "registry.enabled=true")
            .run(context -> assertThat(context).doesNotHaveBean(Probe.class));
        // A later source does not count once an earlier one names any of them.
        runner.withInitializer(context -> {
            // The first source is placed ahead of all others and names eureka.client.enabled=true,
            // so registry.enable=false in the last source is never consulted and the probe stays.
            context.getEnvironment().getPropertySources()
                .addFirst(new MapPropertySource("first", Map.of("eureka.client.enabled", "true")));
            context.getEnvironment().getPropertySources()
                .addLast(new MapPropertySource("last", Map.of("registry.enable", "false")));
        }).run(context -> assertThat(context).hasSingleBean(Probe.class));
    }

    @Configuration
    @EnableAutoConfiguration
    @EnableRegistryClient
    static class App {
    }

    /**
     * Exists only when RegistryEnabledCondition matches, so its presence shows the condition's
     * result.
     */
    @Configuration
    @Conditional(RegistryEnabledCondition.class)
    static class Probe {
    }
}
