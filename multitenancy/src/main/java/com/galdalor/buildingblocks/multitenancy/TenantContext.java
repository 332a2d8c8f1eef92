package com.galdalor.buildingblocks.multitenancy;

import java.util.Optional;

/**
 * Holds the {@link Tenant} bound to the current thread.
 */
public final class TenantContext {

    private static final ThreadLocal<Tenant> TENANT = new ThreadLocal<>();

    private TenantContext() {
    }

    public static Optional<Tenant> getTenant() {
        return Optional.ofNullable(TENANT.get());
    }

    /**
     * Binds the tenant to the current thread; {@code null} leaves no tenant bound.
     */
    public static void setTenant(Tenant tenant) {
        if (tenant == null) {
            clear();
        } else {
            TENANT.set(tenant);
        }
    }

    public static void clear() {
        TENANT.remove();
    }
}
