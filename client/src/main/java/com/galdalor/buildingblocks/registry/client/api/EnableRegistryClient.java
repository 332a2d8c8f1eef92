/*
 * Placing this annotation on a type turns on Spring Cloud discovery client support and imports
 * RegistryClientAutoConfiguration, whose beans still apply only when RegistryEnabledCondition
 * matches.
 */
package com.galdalor.buildingblocks.registry.client.api;

import com.galdalor.buildingblocks.registry.client.RegistryClientAutoConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@EnableDiscoveryClient
@Import(RegistryClientAutoConfiguration.class)
public @interface EnableRegistryClient {}
