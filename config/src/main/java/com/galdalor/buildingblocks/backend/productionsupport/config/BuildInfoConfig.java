/*
 * Adds the build-info properties file to the Spring environment, but only when that file is
 * actually on the classpath.
 */
package com.galdalor.buildingblocks.backend.productionsupport.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnResource;
import org.springframework.context.annotation.PropertySource;

@ConditionalOnResource(resources = {"classpath:META-INF/build-info.properties"})
@PropertySource("classpath:META-INF/build-info.properties")
public class BuildInfoConfig {

}
