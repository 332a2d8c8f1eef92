package com.galdalor.buildingblocks.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * {@link Conditional} that only matches when specific database types are detected in the environment. Can be only
 * triggered by detecting the database type through the JDBC URL. For example, if the value set is MYSQL then the
 * condition will match jdbc urls like <i>jdbc:mysql://localhost</i> and <i>jdbc:tc:mysql://localhost</i>. If using
 * testcontainers you must override the default JDBC URL with something similar to the following snippet:
 *
 * <pre>
 * {&#64;code
 *      static {
 *         PostgreSQLContainer POSTGRE_SQL_CONTAINER = new PostgreSQLContainer("postgres");
 *         POSTGRE_SQL_CONTAINER.start();
 *         System.setProperty("spring.datasource.url", String.format("jdbc:tc:postgresql://localhost:%s/%s",
 *                 POSTGRE_SQL_CONTAINER.getMappedPort(5432),
 *                 POSTGRE_SQL_CONTAINER.getDatabaseName()));
 *         .
 *         .
 *         .
 *     }
 * }
 * </pre>
 *
 * Multiple vendors can be specified as well, in that case using the @ConditionalOnDatabaseVendor({DatabaseVendor.MYSQL,
 * DatabaseVendor.POSTGRESQL}) annotation, then the condition will match if any of the specified vendors are detected.
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Conditional(OnDatabaseVendorCondition.class)
public @interface ConditionalOnDatabaseVendor {

    // Any listed vendor can satisfy the condition, and they are checked in the order given.
    // DEFAULT never matches because its predicate always returns false, and an empty array always
    // gives no match.
    DatabaseVendor[] value();
}
