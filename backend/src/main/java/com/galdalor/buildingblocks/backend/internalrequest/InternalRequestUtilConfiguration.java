/*
 * Creates an InternalRequestUtil bean around the InternalJwtConsumer when that class is on the
 * classpath. Running after the consumer's auto-configuration lets the bean condition see the
 * consumer bean.
 */
package com.galdalor.buildingblocks.backend.internalrequest;

import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(name = "com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer")
@AutoConfigureAfter(name = "com.galdalor.buildingblocks.backend.security.auth.config.InternalJwtConsumerAutoConfiguration")
class InternalRequestUtilConfiguration {

    @Bean
    @ConditionalOnBean(type = "com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer")
    public InternalRequestUtil internalRequestUtil(InternalJwtConsumer internalJwtConsumer) {
        return new InternalRequestUtil(internalJwtConsumer);
    }
}
