package com.galdalor.buildingblocks.configuration.filter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to annotate servlet filter classes so that they are excluded from scanning. This is useful if a filter
 * cannot be conditionally disabled in some use cases.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ExcludeFromComponentScan {
}
