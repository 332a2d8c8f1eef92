package com.galdalor.buildingblocks.communication.http;

import org.springframework.web.client.RestTemplate;

/**
 * Has a single method, so customizers can be given as lambdas.
 */
@FunctionalInterface
public interface InterServiceRestTemplateCustomizer {

    /**
     * Customizes the {@link RestTemplate}.
     * 
     * @param restTemplate the {@link RestTemplate} to customize
     */
    void customize(RestTemplate restTemplate);
}
