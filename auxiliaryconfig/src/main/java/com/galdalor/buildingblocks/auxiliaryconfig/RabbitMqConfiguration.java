/*
 * Adds one of two property files for the Rabbit health check, chosen by the value of
 * spring.cloud.stream.default-binder.
 */
package com.galdalor.buildingblocks.auxiliaryconfig;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
public class RabbitMqConfiguration {

    /**
     * This applies when the binder value is anything other than rabbit.
     */
    @Configuration
    @ConditionalOnExpression("'${spring.cloud.stream.default-binder}'!='rabbit'")
    @PropertySource({"classpath:health.rabbit.disabled.properties"})
    static class RabbitMqDisableHealthcheck {

    }

    /**
     * This applies only when the value is exactly rabbit, so it and the class above never both
     * load.
     */
    @Configuration
    @ConditionalOnProperty(name={"spring.cloud.stream.default-binder"}, havingValue="rabbit")
    @PropertySource({"classpath:health.rabbit.enabled.properties"})
    static class RabbitMqEnableHealthcheck {

    }


}
