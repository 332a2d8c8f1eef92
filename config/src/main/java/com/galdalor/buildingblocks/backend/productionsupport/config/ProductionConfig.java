/*
 * Registers production-support.properties as a property source and imports BuildInfoConfig, so
 * build-info properties also load when that file exists.
 */
package com.galdalor.buildingblocks.backend.productionsupport.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

/**
 * Without ignoreResourceNotFound, a missing production-support.properties makes context startup
 * fail.
 */
@Configuration
@Import(BuildInfoConfig.class)
@PropertySource("classpath:production-support.properties")
public class ProductionConfig {

}
