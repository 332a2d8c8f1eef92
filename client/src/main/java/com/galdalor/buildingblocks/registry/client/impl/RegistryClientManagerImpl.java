/*
 * Builds and owns the Eureka discovery client, or leaves it absent, depending on the registry
 * enabled switch that RegistryPropertiesBean binds. When enabled, the constructor first runs the
 * instance config's InitializingBean setup, then builds an InstanceInfo from that config, wraps
 * both in an ApplicationInfoManager, and starts a DiscoveryClient with the given health check
 * handler. When disabled, no client exists and the environment is handed to RegistryUtils instead.
 * Both getters return null in the disabled case, so callers must check for null.
 */
package com.galdalor.buildingblocks.registry.client.impl;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.buildingblocks.registry.client.api.RegistryClientManager;
import com.galdalor.buildingblocks.registry.client.logging.Errors;
import com.galdalor.buildingblocks.registry.client.util.RegistryUtils;
import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.appinfo.EurekaInstanceConfig;
import com.netflix.appinfo.HealthCheckHandler;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.appinfo.providers.EurekaConfigBasedInstanceInfoProvider;
import com.netflix.discovery.DiscoveryClient;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.env.ConfigurableEnvironment;

public class RegistryClientManagerImpl implements RegistryClientManager {

    private static final Logger logger = LoggerFactory.getLogger(RegistryClientManagerImpl.class);

    private final EurekaClient eurekaClient;

    public RegistryClientManagerImpl(RegistryPropertiesBean registryPropertiesBean,
            EurekaInstanceConfig instanceConfig, EurekaClientConfig clientConfig,
            HealthCheckHandler healthCheckHandler, ConfigurableEnvironment environment) {

        // The flag is read once, here, so changing it later has no effect on an instance that
        // already exists.
        if (registryPropertiesBean.isEnabled()) {
            // This must run before the InstanceInfo is built, so that values the setup writes into
            // the config (such as default metadata) are in place when the provider reads it.
            initInstanceConfigPreprocessor(instanceConfig);
            InstanceInfo instanceInfo = new EurekaConfigBasedInstanceInfoProvider(instanceConfig).get();
            ApplicationInfoManager applicationInfoManager = new ApplicationInfoManager(instanceConfig, instanceInfo);

            this.eurekaClient = new DiscoveryClient(applicationInfoManager, clientConfig);
            // The health check is registered on the freshly built client, so it is in place before
            // the getters hand the client out.
            eurekaClient.registerHealthCheck(healthCheckHandler);
        } else {
            logger.info("Registry client DISABLED");
            // The field is final, so both branches must assign it; null is the marker for
            // "disabled" that both getters rely on.
            this.eurekaClient = null;
            RegistryUtils.disableEurekaAutoConfiguration(environment);
        }
    }

    @Override
    public EurekaClient getEurekaClient() {
        return eurekaClient;
    }

    @Override
    public EurekaClientConfig getEurekaClientConfig() {
        // Guarded so that a disabled registry yields null instead of a NullPointerException.
        return eurekaClient == null ? null : eurekaClient.getEurekaClientConfig();
    }

    private void initInstanceConfigPreprocessor(EurekaInstanceConfig instanceConfig) {
        // Only configs that implement InitializingBean (such as RegistryInstanceConfigBean) get
        // this setup step; any other config is used as it is.
        if (instanceConfig instanceof InitializingBean) {
            try {
                ((InitializingBean) instanceConfig).afterPropertiesSet();
            } catch (Exception e) {
                logger.error(Errors.CANNOT_RUN_REGISTRY_INSTANCE_PRE_PROCESSOR, e.getMessage());
                // The checked exception from afterPropertiesSet is wrapped in an unchecked one,
                // because the constructor declares no throws clause, so a failed setup aborts
                // construction.
                throw new ProcessingPropertyException("Cannot run registry instance pre processor", e);
            }
        }
    }
}
