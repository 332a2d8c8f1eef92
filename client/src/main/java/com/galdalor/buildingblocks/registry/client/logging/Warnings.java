/*
 * Holds the warning log events for the registry client. Ids are counted up from 900000 and are
 * kept below the 900050 base used by Errors, so the two sets cannot collide. Each event has a
 * message template with {} placeholders and suggested-action text.
 */
package com.galdalor.buildingblocks.registry.client.logging;

import com.galdalor.buildingblocks.logging.api.LogEventBuilder;
import com.galdalor.buildingblocks.logging.api.WarnLogEvent;

/**
 * All warn builders contain ids from range [900000, 900050[.
 */
public final class Warnings {

    private static final int BASIC_ID = 900000;

    private Warnings() {
        // to prevent instantiation of this class
    }

    public static final WarnLogEvent REGISTRY_SERVICE_DISABLED =
            LogEventBuilder.warn(BASIC_ID, "Service registry listener DISABLED", "Check logs");
    public static final WarnLogEvent LISTENER_IS_IN_EXECUTION_PHASE =
            LogEventBuilder.warn(BASIC_ID + 1, "Skip executing listener from {}, because it is in execution phase",
                    "Check logs");
    /**
     * RegistryListener fills the three placeholders with the deprecated name, the property source
     * name and the replacement key.
     */
    public static final WarnLogEvent DEPRECATED_PROPERTY_FOUND = LogEventBuilder.warn(BASIC_ID + 3,
            "Deprecated property '{}' found in '{}', replacement: '{}'",
            "Check the documentation");
    public static final WarnLogEvent CANNOT_BUILD_LOAD_BALANCED_URI = LogEventBuilder.warn(
            BASIC_ID + 4, "An error occurred while building the load balanced URI with service context: {}",
            "Check the service configuration"
    );
}
