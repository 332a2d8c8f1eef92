/*
 * Holds the error log events for the registry client. Each event has an id counted up from 900050,
 * a message template whose {} placeholders are filled by the caller, and suggested-action text.
 * RegistryClientManagerImpl logs CANNOT_RUN_REGISTRY_INSTANCE_PRE_PROCESSOR with the failing
 * exception's message.
 */
package com.galdalor.buildingblocks.registry.client.logging;

import com.galdalor.buildingblocks.logging.api.ErrorLogEvent;
import com.galdalor.buildingblocks.logging.api.LogEventBuilder;

/**
 * All error builders contain ids starting from 900050.
 */
public final class Errors {

    /**
     * Each event below adds its own offset to this base, so new entries need an unused offset to
     * keep their ids distinct.
     */
    private static final int BASIC_ID = 900050;

    private Errors() {
        // to prevent instantiation of this class
    }

    public static final ErrorLogEvent REGISTRY_LISTENER_STOP_WITH_ERROR =
            LogEventBuilder.error(BASIC_ID, "Registry listener registered from {} stop with exception", "Check logs");
    public static final ErrorLogEvent CANNOT_GET_HOST_INFO =
            LogEventBuilder.error(BASIC_ID + 1, "Cannot get host info", "Check logs");
    /**
     * The single placeholder receives the exception message of the failed instance-config setup.
     */
    public static final ErrorLogEvent CANNOT_RUN_REGISTRY_INSTANCE_PRE_PROCESSOR =
            LogEventBuilder.error(BASIC_ID + 2, "Cannot run registry instance pre processor: {}",
                    "Check 'RegistryConfigPreprocessor' implementation");
    public static final ErrorLogEvent SERVICE_REGISTRY_SYNC_FAILED =
            LogEventBuilder.error(BASIC_ID + 3, "Service registry sync of {} failed, the next run retries",
                    "Check the registry connection");
}
