/*
 * Holds shared error log event definitions, each numbered from a fixed offset plus its own
 * increment.
 */
package com.galdalor.buildingblocks.multitenancy;

import com.galdalor.buildingblocks.logging.api.ErrorLogEvent;
import com.galdalor.buildingblocks.logging.api.LogEventBuilder;

/**
 * Log events for common tasks.
 */
public class LogEvents {

    public static final int LOG_ID_OFFSET = 4000;

    /**
     * Identifier is 4000 + 1 = 4001; the two placeholders take the bean and what it was being
     * created for.
     */
    public static final ErrorLogEvent ERR_CREATE_SCOPED_BEAN = LogEventBuilder.error(LOG_ID_OFFSET + 1,
        "Failed to create a Context Scoped Bean {} for {}",
        "Update your application's configuration."
    );

}
