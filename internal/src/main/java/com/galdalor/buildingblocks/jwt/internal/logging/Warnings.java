/*
 * Holds shared warning log events for this module as constants built once, so callers reuse the
 * same event codes and messages.
 */
package com.galdalor.buildingblocks.jwt.internal.logging;

import com.galdalor.buildingblocks.logging.api.LogEventBuilder;
import com.galdalor.buildingblocks.logging.api.WarnLogEvent;

public final class Warnings {

    private Warnings() {
        // Prevent instances creation
    }

    /**
     * Takes two placeholder arguments in order: the URL first, then the error text.
     */
    public static final WarnLogEvent CANNOT_GRANT_ACCESS = LogEventBuilder.warn(
        30, "Cannot grant access to everyone, to url : {}. Error: {}", "Check logs"
    );
    /**
     * The message has no placeholders.
     */
    public static final WarnLogEvent PROPERTIES_CANNOT_LOAD = LogEventBuilder.warn(
        31, "Can't load properties, Environment is not available", "Check logs"
    );
}
