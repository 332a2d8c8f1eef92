package com.galdalor.buildingblocks.security.csrf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a security configuration that sets up CSRF protection itself, through
 * {@link CsrfWebSecurityConfigurer}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DisableAutoCsrfWebSecurityConfiguration {
}
