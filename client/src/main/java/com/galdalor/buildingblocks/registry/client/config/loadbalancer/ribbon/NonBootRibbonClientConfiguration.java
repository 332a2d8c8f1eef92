/*
 * Makes EurekaRibbonClientConfiguration the default configuration for every Ribbon client through
 * the RibbonClients annotation, and declares no beans of its own.
 */
package com.galdalor.buildingblocks.registry.client.config.loadbalancer.ribbon;

import org.springframework.cloud.netflix.ribbon.RibbonClients;
import org.springframework.cloud.netflix.ribbon.eureka.EurekaRibbonClientConfiguration;

@RibbonClients(
    defaultConfiguration = {
            EurekaRibbonClientConfiguration.class
    }
)
public class NonBootRibbonClientConfiguration {

}
