/*
 * Registers the annotated configuration class or bean method only when the
 * @EnableDefaultAuthEndpoint bean does not exclude the given endpoint.
 * OnEnableDefaultAuthEndpointCondition makes the decision.
 */
package com.galdalor.buildingblocks.authentication.core.configuration;

import com.galdalor.buildingblocks.authentication.core.AuthEndpoints;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * ConditionalOnEnableDefaultAuthEndpoint annotation.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Conditional(OnEnableDefaultAuthEndpointCondition.class)
public @interface ConditionalOnEnableDefaultAuthEndpoint {

  // The condition picks this up as the first annotation attribute whose value is an AuthEndpoints
  // constant.
  AuthEndpoints value();

}
