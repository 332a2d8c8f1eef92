package com.galdalor.buildingblocks.logging.impl;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry for log events.
 * <p>
 * This registry will check if a log event has a duplicate id. If it exists then throw a {@link
 * DuplicateLogEventIdException} based on property {@link #LOGGING_EVENTS_ALLOW_DUPLICATES_PROPERTY}
 * </p>
 */
@Deprecated
public final class LogEventRegistry {

    private static final Logger logger = LoggerFactory.getLogger(LogEventRegistry.class);

    /**
     * Property used in case in case of using overridable properties like Spring
     */
    public static final String LOGGING_EVENTS_ALLOW_DUPLICATES_PROPERTY = "logging.events.allow-duplicate-id";

    /**
     * Concurrent set, so ids can be added from several threads; ids are only ever added here,
     * never removed.
     */
    private static final Set<String> logEventIdRegistry = ConcurrentHashMap.newKeySet();

    /**
     * boolean to allow duplicates. This wil be true in case the property {@link #LOGGING_EVENTS_ALLOW_DUPLICATES_PROPERTY}
     * is set to true
     */
    private static boolean allowDuplicates = false;

    private LogEventRegistry() {
        // do nothing
    }

    /**
     * Register a log event id in a thread safe way.
     *
     * @param logEventId the log event id
     * @throws DuplicateLogEventIdException if {@link #LOGGING_EVENTS_ALLOW_DUPLICATES_PROPERTY} property is set to false
     *                                      and the event id is already registered
     */
    public static void registerLogEventId(String logEventId) {
        // A second registration of the same id fails unless duplicates are allowed; in that case
        // it only logs a warning. Adding an id that is already present leaves the set unchanged.
        if (!logEventIdRegistry.add(logEventId)) {
            if (!allowDuplicates) {
                throw new DuplicateLogEventIdException(String.format("Log event with id '%s' already exists", logEventId));
            } else {
                logger.warn("Log event with id '{}' already exists", logEventId);
            }
        }
    }

    /**
     * Set to allow duplicates with same log event Id.
     * If allowed the {@link #registerLogEventId(String)} will not throw an exception in case
     * the log event id is already registered.
     * If not allowed the registry will throw a {@link DuplicateLogEventIdException}.
     *
     * @param allowDuplicates flag to set to allow duplicates
     */
    public static void setAllowDuplicates(boolean allowDuplicates) {
        logger.trace("Setting allow duplicate event IDs: {}", allowDuplicates);
        // Affects only registrations made after this call; ids already registered are not
        // rechecked.
        LogEventRegistry.allowDuplicates = allowDuplicates;
    }
}
