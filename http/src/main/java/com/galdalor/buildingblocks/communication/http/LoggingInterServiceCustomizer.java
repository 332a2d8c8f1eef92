/*
 * Replaces a RestTemplate's request factory with a BufferingClientHttpRequestFactory around the
 * supplied factory, so response bodies are held in memory and can be read more than once.
 */
package com.galdalor.buildingblocks.communication.http;

import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class LoggingInterServiceCustomizer implements InterServiceRestTemplateCustomizer {

    private ClientHttpRequestFactory interServiceRequestFactory;

    public LoggingInterServiceCustomizer(
            ClientHttpRequestFactory interServiceRequestFactory) {
        this.interServiceRequestFactory = interServiceRequestFactory;
    }

    @Override
    public void customize(RestTemplate restTemplate) {
        // Each call wraps the stored factory afresh, so customizing the same template twice does
        // not nest one buffering wrapper inside another.
        restTemplate.setRequestFactory(new BufferingClientHttpRequestFactory(interServiceRequestFactory));
    }
}
