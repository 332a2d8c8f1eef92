/*
 * Holds shared error log events for this module as constants built once; the private constructor
 * blocks instances.
 */
package com.galdalor.buildingblocks.jwt.internal.logging;

import com.galdalor.buildingblocks.logging.api.ErrorLogEvent;
import com.galdalor.buildingblocks.logging.api.LogEventBuilder;

public final class Errors {

    private Errors() {
        // Prevent instances creation
    }

    /**
     * The {} placeholder takes the name of the header the token could not be loaded from.
     */
    public static final ErrorLogEvent CANNOT_LOAD_INTERNAL_JWT = LogEventBuilder.error(
        0, "Problem loading Internal Json Web Token from the {} header", "Check logs"
    );

}
