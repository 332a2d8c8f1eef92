package com.galdalor.buildingblocks.security;

import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * Registers the {@link ProductionSupportFilter} ahead of every other filter, so security and the
 * dispatcher see the actuator path.
 */
@Configuration
class ProductionSupportFilterConfiguration {

    @Bean
    public FilterRegistrationBean<ProductionSupportFilter> productionSupportFilter(
        WebEndpointProperties webEndpointProperties) {
        FilterRegistrationBean<ProductionSupportFilter> registration =
            new FilterRegistrationBean<>(new ProductionSupportFilter(webEndpointProperties));
        registration.setOrder(Ordered.HIGHEST_PRECEDENCE);
        return registration;
    }

}
