/*
 * Sets the JDBC schema of each connection from the target data source according to the tenant
 * bound in TenantContext. The doPrepareConnection hook resolves the schema through resolveSchema
 * each time and applies it, so the schema tracks whichever tenant is bound at that moment.
 * Configure it with a schema provider and optionally a default schema, through fluent with-methods
 * or setters.
 */
package com.galdalor.buildingblocks.multitenancy.datasource;

import com.galdalor.buildingblocks.multitenancy.Tenant;
import com.galdalor.buildingblocks.multitenancy.TenantContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.util.StringUtils;

/**
 * Multi-tenant DataSource, that uses the tenant's identity to determine a schema to target.
 */
public class SchemaSwitchingDataSource extends SingleSourceTenantAwareDataSource {

    /**
     * Provides the schema corresponding to a tenant.
     */
    private TenantSchemaProvider schemaProvider;

    /**
     * The default schema to switch to when one can't be determined from the tenant context.
     */
    private String defaultSchema;

    public SchemaSwitchingDataSource(DataSource targetDataSource) {
        super(targetDataSource);
    }

    /**
     * The provider is required whenever a tenant is bound, since resolveSchema calls it for any
     * bound tenant.
     */
    public SchemaSwitchingDataSource withSchemaProvider(TenantSchemaProvider schemaProvider) {
        this.schemaProvider = schemaProvider;
        return this;
    }

    /**
     * Used when no tenant is bound, and also when the provider returns null, because Optional.map
     * turns null into empty. An empty string from the provider is not replaced and fails.
     */
    public SchemaSwitchingDataSource withDefaultSchema(String defaultSchema) {
        this.defaultSchema = defaultSchema;
        return this;
    }

    public TenantSchemaProvider getSchemaProvider() {
        return schemaProvider;
    }

    public void setSchemaProvider(
        TenantSchemaProvider schemaProvider) {
        this.schemaProvider = schemaProvider;
    }

    public String getDefaultSchema() {
        return defaultSchema;
    }

    public void setDefaultSchema(String defaultSchema) {
        this.defaultSchema = defaultSchema;
    }

    protected String resolveSchema() {
        Optional<Tenant> tenant = TenantContext.getTenant();

        String schema = tenant.map(schemaProvider::getSchemaForTenant)
            .orElse(defaultSchema);

        // For example, tenant t1 mapped to "" gives "No schema configured for tenant t1", while no
        // tenant with a null default gives the no-tenant message.
        if (StringUtils.isEmpty(schema)) {
            String error = tenant.map(t -> "No schema configured for tenant " + t.getId())
                .orElse("No tenant bound to the current thread and no default schema configured.");
            throw new IllegalStateException(error);
        }

        return schema;
    }

    @Override
    protected Connection doPrepareConnection(Connection connection) throws SQLException {
        // Resolved per connection; an IllegalStateException from resolveSchema propagates to
        // whoever asked for the connection.
        connection.setSchema(resolveSchema());
        return connection;
    }
}
