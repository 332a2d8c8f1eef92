/*
 * Publishes the EurekaClient held by the RegistryClientManager bean as a bean of its own, unless
 * an EurekaClient bean already exists. It is ordered after the registry, Eureka client and
 * composite discovery auto-configurations, so an EurekaClient they define is registered before the
 * missing-bean check runs.
 */
package com.galdalor.buildingblocks.registry.client;

import com.galdalor.buildingblocks.registry.client.api.RegistryClientManager;
import com.netflix.discovery.EurekaClient;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.client.discovery.composite.CompositeDiscoveryClientAutoConfiguration;
import org.springframework.cloud.netflix.eureka.EurekaClientAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter({
    RegistryClientAutoConfiguration.class,
    EurekaClientAutoConfiguration.class,
    CompositeDiscoveryClientAutoConfiguration.class})
public class RegistryClientAdditionalConfiguration {

    /**
     * Get eureka client.
     * @param registryClientManager registry client manager
     * @return eureka client
     */
    @Bean
    @ConditionalOnMissingBean(EurekaClient.class)
    public EurekaClient registryEurekaClient(RegistryClientManager registryClientManager) {
        // The result is whatever the manager's getEurekaClient returns; this method adds no setup
        // of its own.
        return registryClientManager.getEurekaClient();
    }

}
