/*
 * Registers a RegistryListener built from the configurable environment.
 * RegistryClientAutoConfiguration imports this class, so the listener comes with that
 * configuration.
 */
package com.galdalor.buildingblocks.registry.client.config;

import com.galdalor.buildingblocks.registry.client.listener.RegistryListener;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

@Deprecated
@Configuration
public class AdditionalConfiguration {

    /**
     * Registry listener.
     *
     * @param env config env
     * @return listener
     */
    @Bean
    public RegistryListener registryListener(ConfigurableEnvironment env) {
        return new RegistryListener(env);
    }

}
