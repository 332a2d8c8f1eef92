/*
 * Registry client manager with no Eureka client and no client config; DiscoveryClientImpl given
 * this manager starts no sync loop and, without a Spring discovery client, answers every lookup
 * with empty results.
 */
package com.galdalor.buildingblocks.registry.client.impl;

import com.galdalor.buildingblocks.registry.client.api.RegistryClientManager;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;

public class NoopRegistryClientManager implements RegistryClientManager {

    @Override
    public EurekaClient getEurekaClient() {
        return null;
    }

    @Override
    public EurekaClientConfig getEurekaClientConfig() {
        return null;
    }
}
