/*
 * Builds SchemaSwitchingDataSource on an in-memory H2 database and CatalogSwitchingDataSource on a
 * MariaDB server, then asks the database which schema or catalog each new connection is on. The
 * checks cover a tenant with a mapping, a tenant whose provider returns null, and no tenant, each
 * with and without a default set. The MARIADB_URL environment variable overrides the server
 * address.
 */
package com.galdalor.buildingblocks.multitenancy.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galdalor.buildingblocks.multitenancy.Tenant;
import com.galdalor.buildingblocks.multitenancy.TenantContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Schemas on H2; catalogs on MariaDB (H2 ignores setCatalog), reached at MARIADB_URL, by default a local
 * server with the user and databases that .ci/run creates.
 */
class SwitchingDataSourceTest {

    private static final String MARIADB_URL = System.getenv().getOrDefault("MARIADB_URL",
        "jdbc:mariadb://localhost:3306/?user=multitenancy&password=multitenancy");

    @AfterEach
    void clear() {
        TenantContext.clear();
    }

    @Test
    void switchesEachConnectionToTheTenantsSchema() throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its connections close,
        // so the schemas created here are still there for the connections the test opens later.
        DataSource target = new DriverManagerDataSource("jdbc:h2:mem:schemas;DB_CLOSE_DELAY=-1");
        try (Connection connection = target.getConnection()) {
            connection.createStatement().execute("CREATE SCHEMA IF NOT EXISTS TENANT_A; CREATE SCHEMA IF NOT EXISTS DEF");
        }
        SchemaSwitchingDataSource dataSource = new SchemaSwitchingDataSource(target)
            .withSchemaProvider(tenant -> "a".equals(tenant.getId()) ? "TENANT_A" : null);

        // With no tenant bound and no default schema set, getConnection fails with
        // IllegalStateException.
        assertThrows(IllegalStateException.class, dataSource::getConnection);
        dataSource.setDefaultSchema("DEF");
        assertEquals("DEF", query(dataSource, "SELECT SCHEMA()"));
        TenantContext.setTenant(new Tenant("a"));
        assertEquals("TENANT_A", query(dataSource, "SELECT SCHEMA()"));
        // Tenant c maps to null, so the connection falls back to the default schema DEF.
        TenantContext.setTenant(new Tenant("c"));
        assertEquals("DEF", query(dataSource, "SELECT SCHEMA()"));
    }

    @Test
    void switchesEachConnectionToTheTenantsCatalog() throws SQLException {
        CatalogSwitchingDataSource dataSource = new CatalogSwitchingDataSource(new DriverManagerDataSource(MARIADB_URL))
            .withCatalogProvider(tenant -> "a".equals(tenant.getId()) ? "mt_tenant_a" : null);

        TenantContext.setTenant(new Tenant("c"));
        // The provider gives null for tenant c and no default catalog is set yet, so getConnection
        // fails and names the tenant.
        IllegalStateException e = assertThrows(IllegalStateException.class, dataSource::getConnection);
        assertEquals("No catalog configured for tenant c", e.getMessage());
        TenantContext.setTenant(new Tenant("a"));
        assertEquals("mt_tenant_a", query(dataSource, "SELECT DATABASE()"));
        // With no tenant bound, the default catalog set next decides the database.
        TenantContext.clear();
        dataSource.setDefaultCatalog("mt_default");
        assertEquals("mt_default", query(dataSource, "SELECT DATABASE()"));
    }

    /**
     * The connection is opened through the data source, so the tenant preparation runs on it. The
     * method returns the first column of the first row and closes the result set and the
     * connection.
     */
    private static String query(DataSource dataSource, String sql) throws SQLException {
        try (Connection connection = dataSource.getConnection();
             ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            resultSet.next();
            return resultSet.getString(1);
        }
    }
}
