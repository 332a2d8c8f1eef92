package com.galdalor.buildingblocks.common;

import java.util.function.Predicate;

import org.springframework.core.env.Environment;

/**
 * The types of databases that we support, detected through the JDBC URL.
 */
@SuppressWarnings("javadoc")
public enum DatabaseVendor {

    /**
     * Its predicate always returns false, so DEFAULT is never detected and getActive never returns
     * it.
     */
    DEFAULT(url -> false),

    DB2(url -> url.contains(":db2:")),

    DERBY(url -> url.contains(":derby:")),

    H2(url -> url.contains(":h2:")),

    HSQLDB(url -> url.contains(":hsqldb:")),

    MARIADB(url -> url.contains(":mariadb:")),

    MYSQL(url -> url.contains(":mysql:")),

    ORACLE(url -> url.contains(":oracle:")),

    POSTGRESQL(url -> url.contains(":postgresql:")),

    SQL_SERVER(url -> url.contains(":sqlserver:")),

    ;

    private static final String PROPERTY_NAME_DATASOURCE_URL = "spring.datasource.url";

    private final Predicate<String> urlPredicate;

    DatabaseVendor(Predicate<String> urlPredicate) {
        this.urlPredicate = urlPredicate;
    }

    /**
     * Returns the current database vendor if one is active.
     *
     * @param environment the environment to check (usually the {@code ConditionContext}'s environment).
     * @return the first matching {@link DatabaseVendor}, or {@code null} if none is detected.
     */
    public static DatabaseVendor getActive(Environment environment) {
        if (environment != null) {
            // Constants are tried in declaration order and the first match wins.
            for (DatabaseVendor databaseVendor : values()) {
                if (databaseVendor.isActive(environment)) {
                    return databaseVendor;
                }
            }
        }
        // Returned both for a null environment and when no vendor's marker appears in the URL.
        return null;
    }

    /**
     * Performs a detection on this {@link DatabaseVendor} on whether a matching database type is found.
     *
     * @param environment the environment to check.
     * @return whether the datasource URL matches this vendor.
     */
    public boolean isActive(Environment environment) {
        return isDetectedByUrl(environment);
    }

    private boolean isDetectedByUrl(Environment environment) {
        String url = environment.getProperty(PROPERTY_NAME_DATASOURCE_URL);
        return url != null && urlPredicate.test(url);
    }
}
