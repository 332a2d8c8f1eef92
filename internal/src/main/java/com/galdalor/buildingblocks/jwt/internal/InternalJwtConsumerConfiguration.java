/*
 * Registers the jwt.internal properties and builds the consumer bean from them; a key the verifier
 * rejects throws JOSEException out of the bean method, which stops the context from starting.
 */
package com.galdalor.buildingblocks.jwt.internal;

import com.nimbusds.jose.JOSEException;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Provides the internal token properties and consumer.
 */
@Configuration
@EnableConfigurationProperties(InternalJwtConsumerProperties.class)
public class InternalJwtConsumerConfiguration {

    @Bean
    public InternalJwtConsumer internalJwtConsumer(InternalJwtConsumerProperties properties) throws JOSEException {
        return new InternalJwtConsumer(properties);
    }

}
