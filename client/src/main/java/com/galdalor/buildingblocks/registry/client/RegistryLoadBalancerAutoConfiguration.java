/*
 * Routes RestTemplate calls through the load balancer with a context-path request transformer,
 * active when RestTemplate is on the classpath and the context-path load balancer property is true
 * or unset. It runs after the Ribbon auto-configuration. The transformer bean becomes the only
 * transformer of a LoadBalancerRequestFactory built on the LoadBalancerClient. A @LoadBalanced
 * RestTemplate is created only after that factory exists.
 */
package com.galdalor.buildingblocks.registry.client;

import com.galdalor.buildingblocks.registry.client.config.loadbalancer.ContextPathLoadBalancerRequestTransformer;

import java.util.Collections;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.cloud.client.loadbalancer.LoadBalancerRequestFactory;
import org.springframework.cloud.client.loadbalancer.LoadBalancerRequestTransformer;
import org.springframework.cloud.netflix.ribbon.RibbonAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.web.client.RestTemplate;

@Configuration
@ConditionalOnClass(RestTemplate.class)
@AutoConfigureAfter(RibbonAutoConfiguration.class)
@ConditionalOnProperty(
    value = "backbase.eureka.context-path-load-balancer.enabled",
    havingValue = "true",
    matchIfMissing = true)
public class RegistryLoadBalancerAutoConfiguration {

    /**
     * Creates load balancer request transformer bean.
     *
     * @return {@link ContextPathLoadBalancerRequestTransformer} instance
     */
    @Bean
    public LoadBalancerRequestTransformer loadBalancerRequestTransformer() {
        return new ContextPathLoadBalancerRequestTransformer();
    }

    /**
     * Creates load balancer request factory.
     *
     * @param loadBalancer the load balancer client
     * @param transformer the load balancer transformer
     * @return {@link LoadBalancerRequestFactory} instance
     */
    @Bean
    public LoadBalancerRequestFactory loadBalancerRequestFactory(LoadBalancerClient loadBalancer,
                                                                 LoadBalancerRequestTransformer transformer) {
        // Only the injected transformer is passed, as an immutable one-element list, so this
        // factory applies that transformer and no other.
        return new LoadBalancerRequestFactory(loadBalancer, Collections.singletonList(transformer));
    }

    /**
     * Creates load balanced rest template bean.
     *
     * @return instance
     */
    @Bean
    @LoadBalanced
    @DependsOn("loadBalancerRequestFactory")
    public RestTemplate loadBalancedRestTemplate() {
        // @LoadBalanced marks this template for Spring Cloud's load-balancer interceptor setup,
        // and @DependsOn makes the factory above exist before this template is created.
        return new RestTemplate();
    }

}
