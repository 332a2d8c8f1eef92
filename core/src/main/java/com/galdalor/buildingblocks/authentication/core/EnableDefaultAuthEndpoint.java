package com.galdalor.buildingblocks.authentication.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 'EnableDefaultAuthEndpoint' Annotation use to enable default authentication endpoints. It
 * supports Logout, Login, Refresh and status endpoints. <br />
 * Use 'Exclude' attribute to list endpoints which are not enabled. <br />
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EnableDefaultAuthEndpoint {

  /**
   * List of endpoints which are not enabled.
   *
   * @return AuthEndpoints list.
   */
  AuthEndpoints[] exclude() default {};

}
