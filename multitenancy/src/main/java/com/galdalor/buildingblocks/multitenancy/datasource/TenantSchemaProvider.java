package com.galdalor.buildingblocks.multitenancy.datasource;

import com.galdalor.buildingblocks.multitenancy.Tenant;

/**
 * Provides the database schema of a tenant.
 */
public interface TenantSchemaProvider {

    String getSchemaForTenant(Tenant tenant);
}
