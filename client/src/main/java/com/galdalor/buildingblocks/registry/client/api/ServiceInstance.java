package com.galdalor.buildingblocks.registry.client.api;

import java.util.Map;

/**
 * Represents service instance details.
 */
@Deprecated
public interface ServiceInstance extends org.springframework.cloud.client.ServiceInstance {

    /**
     * Get context path for local service instance.
     *
     * @return context path
     */
    String getContextPath();

    /**
     * Get meta data.
     *
     * @return key-value map of meta data
     */
    @Override
    Map<String, String> getMetadata();

}
