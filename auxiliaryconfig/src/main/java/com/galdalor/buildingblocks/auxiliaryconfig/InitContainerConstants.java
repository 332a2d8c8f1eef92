/*
 * Defines the auto-configurations loaded by default and the property names that control which
 * classes the init container imports and whether it imports any.
 */
package com.galdalor.buildingblocks.auxiliaryconfig;

import java.util.List;

public class InitContainerConstants {

  private InitContainerConstants() {
  }

  /**
   * The selector imports these in this order, skipping any that are absent from the classpath; the
   * list is immutable.
   */
  public static final List<String> DEFAULT_MINIMAL_CONFIGURATION = List.of(
      "org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration",
      "org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration",
      "com.galdalor.buildingblocks.multitenancy.MultiTenancyAutoConfiguration",
      "com.galdalor.buildingblocks.multitenancy.datasource.MultiTenancyDataSourceAutoConfiguration",
      "com.galdalor.buildingblocks.multitenancy.liquibase.LiquibaseMultiTenancyAutoConfiguration",
      "org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration",
      "org.springframework.boot.autoconfigure.web.embedded.EmbeddedWebServerFactoryCustomizerAutoConfiguration",
      "org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration",
      "org.springframework.boot.autoconfigure.web.reactive.ReactiveWebServerFactoryAutoConfiguration",
      "com.galdalor.buildingblocks.context.ContextScopeAutoConfiguration",
      "com.galdalor.buildingblocks.multitenancy.datasource.hibernate.MultiTenancyHibernateAutoConfiguration");

  /**
   * These classes are appended after the defaults; names already in the default list are ignored.
   */
  public static final String INCLUDE_CONFIGURATION_PROPERTY_NAME = "backbase.init.include";
  /**
   * These names are merged with spring.autoconfigure.exclude and removed from the import set.
   */
  public static final String EXCLUDE_CONFIGURATION_PROPERTY_NAME = "backbase.init.exclude";
  /**
   * An unset value counts as true; false disables selection entirely.
   */
  public static final String ENABLE_CONFIGURATION_PROPERTY_NAME = "backbase.init.enabled";

}
