/*
 * Registers a context-path load-balancer request transformer, but only when RestTemplate is on the
 * classpath. This class runs after the registry client's load balancer auto-configuration, so a
 * transformer that configuration already defined is seen and this one is skipped. It runs before
 * Spring Cloud's LoadBalancerAutoConfiguration, so the bean exists when that configuration gathers
 * its request transformers. Properties from a Eureka client file on the classpath are added to the
 * environment.
 */
package com.galdalor.buildingblocks.eureka;

import com.galdalor.buildingblocks.registry.client.RegistryLoadBalancerAutoConfiguration;
import com.galdalor.buildingblocks.registry.client.config.loadbalancer.ContextPathLoadBalancerRequestTransformer;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.client.loadbalancer.LoadBalancerAutoConfiguration;
import org.springframework.cloud.client.loadbalancer.LoadBalancerRequestTransformer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.client.RestTemplate;

@Configuration
@ConditionalOnClass(RestTemplate.class)
@AutoConfigureBefore(LoadBalancerAutoConfiguration.class)
@AutoConfigureAfter(RegistryLoadBalancerAutoConfiguration.class)
@PropertySource("classpath:service-sdk-starter-eureka-client.properties")
public class EurekaConfig {

    /**
     * On by default: a missing property enables the transformer, and only a value other than
     * "true" turns it off. Left out when the registry client's load balancer configuration defined it.
     */
    @ConditionalOnProperty(value = "backbase.eureka.context-path-load-balancer.enabled",
        havingValue = "true",
        matchIfMissing = true)
    @ConditionalOnMissingBean(name = "loadBalancerRequestTransformer")
    @Bean
    public LoadBalancerRequestTransformer loadBalancerRequestTransformer() {
        // The missing-bean check matches by name, so any bean named
        // loadBalancerRequestTransformer, whatever its type, suppresses this one.
        return new ContextPathLoadBalancerRequestTransformer();
    }

}
