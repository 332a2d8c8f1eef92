/*
 * Sets the JDBC catalog of each connection from the target data source according to the tenant
 * bound in TenantContext. The doPrepareConnection hook resolves the catalog through resolveCatalog
 * each time and applies it, so the catalog follows whichever tenant is bound at that moment.
 * Configure it with a catalog provider and optionally a default catalog, using either the fluent
 * with-methods or the setters.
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
 * Multi-tenant DataSource, that uses the tenant's identity to determine a catalog to target.
 */
public class CatalogSwitchingDataSource extends SingleSourceTenantAwareDataSource {

    /**
     * Provides the catalog corresponding to a tenant.
     */
    private TenantCatalogProvider catalogProvider;

    /**
     * The default catalog to switch to when one can't be determined from the tenant context.
     */
    private String defaultCatalog;

    public CatalogSwitchingDataSource(DataSource targetDataSource) {
        super(targetDataSource);
    }

    /**
     * The provider is required whenever a tenant is bound, since resolveCatalog calls it for any
     * bound tenant.
     */
    public CatalogSwitchingDataSource withCatalogProvider(TenantCatalogProvider catalogProvider) {
        this.catalogProvider = catalogProvider;
        return this;
    }

    /**
     * Used when no tenant is bound, and also when the provider returns null, because Optional.map
     * turns null into empty. An empty string from the provider is not replaced and fails.
     */
    public CatalogSwitchingDataSource withDefaultCatalog(String defaultCatalog) {
        this.defaultCatalog = defaultCatalog;
        return this;
    }

    public TenantCatalogProvider getCatalogProvider() {
        return catalogProvider;
    }

    public void setCatalogProvider(
        TenantCatalogProvider catalogProvider) {
        this.catalogProvider = catalogProvider;
    }

    public String getDefaultCatalog() {
        return defaultCatalog;
    }

    public void setDefaultCatalog(String defaultCatalog) {
        this.defaultCatalog = defaultCatalog;
    }

    protected String resolveCatalog() {
        Optional<Tenant> tenant = TenantContext.getTenant();

        String catalog = tenant.map(catalogProvider::getCatalogForTenant)
            .orElse(defaultCatalog);

        // For example, tenant t1 mapped to "" gives "No catalog configured for tenant t1", while
        // no tenant with a null default gives the no-tenant message.
        if (StringUtils.isEmpty(catalog)) {
            String error = tenant.map(t -> "No catalog configured for tenant " + t.getId())
                .orElse("No tenant bound to the current thread and no default catalog configured.");
            throw new IllegalStateException(error);
        }

        return catalog;
    }

    @Override
    protected Connection doPrepareConnection(Connection connection) throws SQLException {
        // Resolved per connection; an IllegalStateException from resolveCatalog propagates to
        // whoever asked for the connection.
        connection.setCatalog(resolveCatalog());
        return connection;
    }
}
