package com.galdalor.buildingblocks.multitenancy;

import java.util.Optional;

/**
 * Looks up the {@link Tenant}s the application knows.
 */
public interface TenantProvider {

    Optional<Tenant> findTenantById(String tenantId);
}
