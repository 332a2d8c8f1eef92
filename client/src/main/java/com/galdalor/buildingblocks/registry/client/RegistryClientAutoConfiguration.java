/*
 * Registers the registry client only when RegistryEnabledCondition matches, loading defaults from
 * eureka-client.properties and binding RegistryPropertiesBean. It imports
 * RegistryBeanConfiguration for the Eureka config beans and AdditionalConfiguration for the
 * registry listener. A single RegistryClientManagerImpl is built from the properties, the instance
 * and client configs, the health check handler and the environment. That manager is then handed to
 * each DiscoveryClientImpl together with the Spring Cloud DiscoveryClient captured at
 * construction. The nested HealthAutoConfiguration supplies the aggregator and handler when none
 * are defined.
 */
package com.galdalor.buildingblocks.registry.client;

import com.galdalor.buildingblocks.registry.client.api.RegistryClientManager;
import com.galdalor.buildingblocks.registry.client.config.AdditionalConfiguration;
import com.galdalor.buildingblocks.registry.client.config.RegistryBeanConfiguration;
import com.galdalor.buildingblocks.registry.client.impl.DiscoveryClientImpl;
import com.galdalor.buildingblocks.registry.client.impl.RegistryClientManagerImpl;
import com.galdalor.buildingblocks.registry.client.impl.RegistryPropertiesBean;
import com.galdalor.buildingblocks.registry.client.util.RegistryEnabledCondition;
import com.netflix.appinfo.HealthCheckHandler;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.actuate.health.HealthAggregator;
import org.springframework.boot.actuate.health.OrderedHealthAggregator;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.cloud.netflix.eureka.EurekaClientConfigBean;
import org.springframework.cloud.netflix.eureka.EurekaHealthCheckHandler;
import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.ConfigurableEnvironment;

@Configuration
@Conditional(RegistryEnabledCondition.class)
@PropertySource("classpath:eureka-client.properties")
@EnableConfigurationProperties(RegistryPropertiesBean.class)
@Import({
    RegistryBeanConfiguration.class,
    AdditionalConfiguration.class
})
public class RegistryClientAutoConfiguration {

    // Spring Cloud's DiscoveryClient, not the project's api type with the same simple name; read
    // once in the constructor and shared by every DiscoveryClientImpl this class creates.
    private DiscoveryClient discoveryClient;

    public RegistryClientAutoConfiguration(ObjectProvider<DiscoveryClient> discoveryClient) {
        // Null when no such bean exists, and that null is passed on to DiscoveryClientImpl
        // unchanged.
        this.discoveryClient = discoveryClient.getIfAvailable();
    }

    /**
     * Get registry client bean.
     *
     * @param registryPropertiesBean registry properties bean
     * @param instanceConfigBean     instance config bean
     * @param clientConfigBean       client config bean
     * @param healthCheckHandler     health check handler
     * @param environment            environment
     * @return registry client manager
     */
    @Bean
    public RegistryClientManager registryClientManager(
        RegistryPropertiesBean registryPropertiesBean,
        EurekaInstanceConfigBean instanceConfigBean,
        EurekaClientConfigBean clientConfigBean,
        HealthCheckHandler healthCheckHandler,
        ConfigurableEnvironment environment) {
        // RegistryBeanConfiguration defines two instance configs and two client configs, and the
        // @Primary registry.* ones are the ones injected here. The health check handler comes from
        // HealthAutoConfiguration unless another is defined.
        return new RegistryClientManagerImpl(
            registryPropertiesBean,
            instanceConfigBean,
            clientConfigBean,
            healthCheckHandler,
            environment);
    }

    /**
     * Get discovery client bean.
     *
     * @param eurekaInstanceConfigBean eureka config instance bean
     * @param registryPropertiesBean   registry properties bean
     * @param registryClientManager    registry client manager
     * @return discovery client
     */
    @Bean
    @Scope("prototype")
    public com.galdalor.buildingblocks.registry.client.api.DiscoveryClient registryDiscoveryClient(
                                                   EurekaInstanceConfigBean eurekaInstanceConfigBean,
                                                   RegistryPropertiesBean registryPropertiesBean,
                                                   RegistryClientManager registryClientManager) {
        // Prototype scope means each lookup or injection point gets a new DiscoveryClientImpl. All
        // of them share the singleton manager and the captured Spring Cloud client.
        return new DiscoveryClientImpl(
            registryClientManager,
            eurekaInstanceConfigBean,
            registryPropertiesBean,
            discoveryClient
        );
    }

    // Registered as a member of the outer configuration, so its beans also depend on
    // RegistryEnabledCondition.
    @Configuration
    protected static class HealthAutoConfiguration {

        @Bean
        @ConditionalOnMissingBean(HealthAggregator.class)
        public HealthAggregator healthAggregator() {
            return new OrderedHealthAggregator();
        }

        @Bean
        @ConditionalOnMissingBean
        public EurekaHealthCheckHandler eurekaHealthCheckHandler(HealthAggregator healthAggregator) {
            // The missing-bean check uses the declared return type, Spring Cloud's
            // EurekaHealthCheckHandler, so any bean of that type suppresses this one; the
            // project's subclass only forwards the aggregator to its parent.
            return new com.galdalor.buildingblocks.registry.client.api.EurekaHealthCheckHandler(healthAggregator);
        }

    }

}
