/*
 * Discovery client that finds nothing: it reports only the local instance it was built with,
 * returns empty immutable results for every lookup, keeps no listeners, and gives 1 as the
 * registry hash, the same value DiscoveryClientImpl gives when it has no Eureka client.
 */
package com.galdalor.buildingblocks.registry.client.impl;

import com.galdalor.buildingblocks.registry.client.api.DiscoveryClient;
import com.galdalor.buildingblocks.registry.client.api.ServiceInstance;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class NoopDiscoveryClient implements DiscoveryClient {

    private final ServiceInstance serviceInstance;

    public NoopDiscoveryClient(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    @Override
    public ServiceInstance getLocalServiceInstance() {
        return serviceInstance;
    }

    @Override
    public List<ServiceInstance> getInstances(String serviceId) {
        return Collections.emptyList();
    }

    @Override
    public Set<String> getServices() {
        return Collections.emptySet();
    }

    @Override
    public Consumer<Set<String>> onNextChange(Consumer<Set<String>> listener) {
        // The listener is never stored or called, unlike DiscoveryClientImpl, which calls a new
        // listener once right away.
        return null;
    }

    @Override
    public void removeListener(Consumer<Set<String>> listener) {
    }

    @Override
    public void clearAllListeners() {
    }

    @Override
    public int getAppsHashCode() {
        return 1;
    }
}
