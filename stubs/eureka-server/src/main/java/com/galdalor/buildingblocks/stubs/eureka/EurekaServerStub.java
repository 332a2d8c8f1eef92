package com.galdalor.buildingblocks.stubs.eureka;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.server.EnableEurekaServer;

/**
 * Stand-in registry: starts the served Eureka server at http://localhost:8080/registry/eureka/, the address the
 * registry client defaults to. Settings in application.properties.
 */
@SpringBootApplication
@EnableEurekaServer
public class EurekaServerStub {

    public static void main(String[] args) {
        SpringApplication.run(EurekaServerStub.class, args);
    }

}
