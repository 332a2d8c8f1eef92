/*
 * Provides no-op registry beans for when no bean of the project's DiscoveryClient api type is
 * defined, checked after RegistryClientAutoConfiguration so that its beans are counted. The Eureka
 * instance and client configs are built only if absent. The instance config feeds a
 * LocalServiceInstance that NoopDiscoveryClient wraps, and NoopRegistryClientManager takes the
 * place of the real manager. On each context refresh it publishes an InstanceRegisteredEvent, so
 * listeners that wait for registration still run although nothing is registered.
 */
package com.galdalor.buildingblocks.registry.client;

import com.galdalor.buildingblocks.registry.client.api.DiscoveryClient;
import com.galdalor.buildingblocks.registry.client.api.RegistryClientManager;
import com.galdalor.buildingblocks.registry.client.impl.LocalServiceInstance;
import com.galdalor.buildingblocks.registry.client.impl.NoopDiscoveryClient;
import com.galdalor.buildingblocks.registry.client.impl.NoopRegistryClientManager;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.client.discovery.event.InstanceRegisteredEvent;
import org.springframework.cloud.commons.util.InetUtils;
import org.springframework.cloud.netflix.eureka.EurekaClientConfigBean;
import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;

@Configuration
@ConditionalOnMissingBean(DiscoveryClient.class)
@AutoConfigureAfter(RegistryClientAutoConfiguration.class)
public class NoopRegistryClientAutoConfiguration implements ApplicationListener<ContextRefreshedEvent> {

    private final ApplicationContext context;
    private final Environment environment;

    /**
     * Constructor.
     *
     * @param context     application context
     * @param environment environment
     */
    public NoopRegistryClientAutoConfiguration(ApplicationContext context, Environment environment) {
        this.context = context;
        this.environment = environment;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Runs for every ContextRefreshedEvent this listener receives, so a context refreshed more
        // than once publishes the event more than once; the environment is carried as the event's
        // config.
        context.publishEvent(new InstanceRegisteredEvent(this, environment));
    }

    /**
     * Get noop discovery client bean.
     *
     * @param eurekaInstanceConfigBean eureka config instance bean
     * @return discovery client
     */
    @Bean
    public DiscoveryClient registryDiscoveryClient(EurekaInstanceConfigBean eurekaInstanceConfigBean) {
        // The returned client answers from the local instance built from the Eureka instance
        // config, not from a registry server.
        return new NoopDiscoveryClient(new LocalServiceInstance(eurekaInstanceConfigBean));
    }

    /**
     * Get instance config bean.
     *
     * @param inetUtils inet utils
     * @return bean
     */
    @Bean
    @ConditionalOnMissingBean
    public EurekaInstanceConfigBean eurekaInstanceConfigBean(InetUtils inetUtils) {
        // Yields to any EurekaInstanceConfigBean defined elsewhere; InetUtils supplies the host
        // details the bean resolves.
        return new EurekaInstanceConfigBean(inetUtils);
    }

    /**
     * Get client config bean.
     *
     * @return bean
     */
    @Bean
    @ConditionalOnMissingBean
    public EurekaClientConfigBean eurekaClientConfigBean() {
        return new EurekaClientConfigBean();
    }

    /**
     * Get registry client manager bean.
     *
     * @return bean
     */
    @Bean
    public RegistryClientManager registryClientManager() {
        // Unconditional, unlike the config beans above; RegistryClientAdditionalConfiguration
        // exposes whatever EurekaClient this manager returns.
        return new NoopRegistryClientManager();
    }

}
