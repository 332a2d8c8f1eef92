package com.galdalor.buildingblocks.registry.client.api;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Discovery client for registered services within registry.
 */
@Deprecated
public interface DiscoveryClient {

    /**
     * Get current application service instance.
     *
     * @return local service instance
     */
    ServiceInstance getLocalServiceInstance();

    /**
     * Get list of specified service instances.
     *
     * @param serviceId service id
     * @return List of service instances
     */
    List<ServiceInstance> getInstances(String serviceId);

    /**
     * Get services ids.
     *
     * @return Set of service name
     */
    Set<String> getServices();

    /**
     * Add listener when next change.
     *
     * @param listener listener
     * @return listener for chaining
     */
    Consumer<Set<String>> onNextChange(Consumer<Set<String>> listener);

    /**
     * Remove listener.
     *
     * @param listener listener
     */
    void removeListener(Consumer<Set<String>> listener);

    /**
     * Clean all active listeners.
     */
    void clearAllListeners();

    /**
     * Get {@link com.netflix.discovery.shared.Applications} hash code.
     *
     * @return application hash code
     */
    int getAppsHashCode();

}
