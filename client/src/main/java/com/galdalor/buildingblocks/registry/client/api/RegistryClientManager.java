package com.galdalor.buildingblocks.registry.client.api;

import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;

/**
 * Registry client manager.
 */
public interface RegistryClientManager {

    /**
     * Gets already configured {@link EurekaClient}.
     *
     * @return {@link EurekaClient}
     */
    EurekaClient getEurekaClient();

    /**
     * Gets already configured {@link EurekaClientConfig}.
     *
     * @return {@link EurekaClientConfig}
     */
    EurekaClientConfig getEurekaClientConfig();

}
