package com.galdalor.buildingblocks.example;

import com.galdalor.buildingblocks.registry.client.api.EnableRegistryClient;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The library's example service: Spring Boot loads what the building block parts on its classpath register.
 */
@SpringBootApplication
@EnableRegistryClient
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

}
