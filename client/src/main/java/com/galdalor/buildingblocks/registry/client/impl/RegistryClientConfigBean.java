/*
 * Eureka client config that defaults its service URL map to a single defaultZone entry pointing at
 * a localhost registry path. It keeps that map in its own field and copies it into the parent
 * EurekaClientConfigBean only in afterPropertiesSet.
 */
package com.galdalor.buildingblocks.registry.client.impl;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.cloud.netflix.eureka.EurekaClientConfigBean;

@Deprecated
public class RegistryClientConfigBean extends EurekaClientConfigBean implements InitializingBean {

    private static final String DEFAULT_EUREKA_REST_ENDPOINT = "/eureka";
    private static final String DEFAULT_URL = "http://localhost:8080/registry" + DEFAULT_EUREKA_REST_ENDPOINT + "/";
    private static final String DEFAULT_ZONE = "defaultZone";

    private Map<String, String> serviceUrl = new HashMap<>();

    public RegistryClientConfigBean() {
        serviceUrl.put(DEFAULT_ZONE, DEFAULT_URL);
    }

    public Map<String, String> getServiceUrl() {
        return serviceUrl;
    }

    @Override
    public void setServiceUrl(Map<String, String> serviceUrl) {
        // This stores the new map without passing it to the parent, and it replaces the whole map,
        // so the defaultZone entry set in the constructor is dropped.
        this.serviceUrl = serviceUrl;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after it has applied the bound properties, so the parent receives the
        // final map, whether that is the default or a replaced one.
        super.setServiceUrl(getServiceUrl());
    }

}
