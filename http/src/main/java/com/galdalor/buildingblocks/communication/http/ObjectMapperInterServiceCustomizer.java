/*
 * When an ObjectMapper is supplied, every Jackson 2 converter already registered on the template
 * gets its own reconfigured copy of it. When none is supplied, only a warning is logged, and the
 * converters keep the mapper they were built with. Nothing is added to or removed from the
 * converter list.
 */
package com.galdalor.buildingblocks.communication.http;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Customizes the {@link RestTemplate} to use a reconfigured copy of the
 * available {@link ObjectMapper}.
 * <p>
 * The copy ignores unknown properties and ignored properties.
 * </p>
 */
public class ObjectMapperInterServiceCustomizer implements InterServiceRestTemplateCustomizer {

    private static final Logger log = LoggerFactory.getLogger(ObjectMapperInterServiceCustomizer.class);

    /**
     * An empty Optional selects the warning path instead of failing construction.
     */
    private final Optional<ObjectMapper> objectMapper;

    public ObjectMapperInterServiceCustomizer(Optional<ObjectMapper> objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public void customize(RestTemplate restTemplate) {
        objectMapper.ifPresentOrElse(mapper -> setObjectMapper(restTemplate, mapper), this::onMissingObjectMapper);
    }

    private void setObjectMapper(RestTemplate restTemplate, ObjectMapper objectMapper) {
        // Only converters already on the template are touched; if none is a
        // MappingJackson2HttpMessageConverter, nothing changes and no warning is logged.
        for (HttpMessageConverter<?> converter : restTemplate.getMessageConverters()) {
            // A separate copy is built for each matching converter, so two Jackson converters
            // never share one mapper instance.
            if (converter instanceof MappingJackson2HttpMessageConverter) {
                ((MappingJackson2HttpMessageConverter) converter).setObjectMapper(
                        createCustomizedObjectMapper(objectMapper));
            }
        }
    }

    private void onMissingObjectMapper() {
        log.warn("Couldn't find an \"ObjectMapper\" bean to use in \"interServiceRestTemplate\", a default instance will be used instead");
    }

    /**
     * copy() leaves the original bean untouched, so these disabled features affect only this
     * template's JSON reading and not other users of that mapper.
     */
    private ObjectMapper createCustomizedObjectMapper(ObjectMapper originalObjectMapper) {
        return originalObjectMapper.copy()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES);
    }
}
