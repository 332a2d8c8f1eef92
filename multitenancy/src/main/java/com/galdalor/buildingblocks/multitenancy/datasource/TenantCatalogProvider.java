package com.galdalor.buildingblocks.multitenancy.datasource;

import com.galdalor.buildingblocks.multitenancy.Tenant;

/**
 * Provides the database catalog of a tenant.
 */
public interface TenantCatalogProvider {

    String getCatalogForTenant(Tenant tenant);
}
