/*
 * Defines no beans; it only adds properties from a Kubernetes client file on the classpath. It
 * does so only when spring.cloud.kubernetes.enabled is explicitly true; a missing property leaves
 * it off.
 */
package com.galdalor.buildingblocks.kubernetes;

import com.galdalor.buildingblocks.eureka.EurekaConfig;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.loadbalancer.config.LoadBalancerCacheAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * The ordering puts this property file in place before the load balancer cache configuration is
 * processed.
 */
@Configuration
@AutoConfigureBefore(LoadBalancerCacheAutoConfiguration.class)
@AutoConfigureAfter(EurekaConfig.class)
@PropertySource("classpath:service-sdk-starter-kubernetes-client.properties")
@ConditionalOnProperty(value = "spring.cloud.kubernetes.enabled", havingValue = "true", matchIfMissing = false)
public class KubernetesConfig {

}
