/*
 * Defines the warning log events raised when a tenant cannot be resolved from incoming data or is
 * not bound when needed, each with a message template and a remedy hint.
 */
package com.galdalor.buildingblocks.multitenancy;

import com.galdalor.buildingblocks.logging.api.LogEventBuilder;
import com.galdalor.buildingblocks.logging.api.WarnLogEvent;

/**
 * Log events for all multitenancy purposes.
 */
public class MultiTenancyLogEvents {

    private static int LOG_ID_OFFSET = 4000;

    /**
     * Identifier 4000 + 1 = 4001; the two placeholders receive the objects that tried to resolve
     * the tenant.
     */
    public static final WarnLogEvent WARN_TENANT_NOT_FOUND = LogEventBuilder.warn(LOG_ID_OFFSET + 1,
        "Could not identify Tenant using available strategies {} and {}",
        "Supply a tenant identifier for the available strategies. Configure the available tenants."
    );

    public static final WarnLogEvent WARN_TENANT_NOT_SET = LogEventBuilder.warn(LOG_ID_OFFSET + 2,
        "A Tenant is not present in the TenantContext",
        "Perhaps this request was started in a different thread."
    );
}
