package com.galdalor.buildingblocks.registry.client.api;

import org.springframework.boot.actuate.health.HealthAggregator;

public class EurekaHealthCheckHandler extends org.springframework.cloud.netflix.eureka.EurekaHealthCheckHandler {
    /**
     * Constructor for the health check handler.
     *
     * @param healthAggregator HealthAggregator
     */
    public EurekaHealthCheckHandler(HealthAggregator healthAggregator) {
        super(healthAggregator);
    }
}
