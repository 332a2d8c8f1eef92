package com.galdalor.buildingblocks.logging.impl;

import ch.qos.logback.classic.Level;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Utility class for configuring {@link org.slf4j.Logger} instances.
 */
@Deprecated
public class LoggerFactoryUtils {

    /**
     * MDC key read by log patterns; the setter, remover and getter here must all use it.
     */
    private static final String CORRELATION_ID_MDC = "correlation-id";

    /**
     * Sets the log level for the given logger name
     *
     * @param name     the name of the logger
     * @param logLevel the level
     * @return true if successful, false if the logger is no instance of the ch.qos.logback.classic.Logger.
     */
    public static boolean setLevel(String name, Level logLevel) {
        // Only logback loggers can be changed; other slf4j bindings give false.
        Logger logger = LoggerFactory.getLogger(name);
        return setLevel(logger, logLevel);
    }

    /**
     * Sets the log level for the given class
     *
     * @param clazz    the name of the logger
     * @param logLevel the level
     * @return true if successful, false if the logger is no instance of the ch.qos.logback.classic.Logger.
     */
    public static boolean setLevel(Class clazz, Level logLevel) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return setLevel(logger, logLevel);
    }

    /**
     * Sets the log level for the given logger
     *
     * @param logger   the logger
     * @param logLevel the level
     * @return true if successful, false if the logger is no instance of the ch.qos.logback.classic.Logger.
     */
    public static boolean setLevel(Logger logger, Level logLevel) {
        // Only a logback Logger has a settable level; any other binding returns false and nothing
        // changes.
        if (logger instanceof ch.qos.logback.classic.Logger) {
            final ch.qos.logback.classic.Logger delegateLogger = (ch.qos.logback.classic.Logger) logger;
            delegateLogger.setLevel(logLevel);
            // Reports whether the logger now holds exactly the requested level.
            return delegateLogger.getLevel().equals(logLevel);
        }
        return false;
    }

    /**
     * Gets the current log level for the given logger
     *
     * @param logger the logger
     * @return the log level if the logger is instance of ch.qos.logback.classic.Logger
     */
    public static Optional<Level> getLevel(Logger logger) {
        if (logger instanceof ch.qos.logback.classic.Logger) {
            final ch.qos.logback.classic.Logger delegateLogger = (ch.qos.logback.classic.Logger) logger;
            // A logback logger with no level of its own returns null because it inherits one, so
            // the result is empty in that case too.
            return Optional.ofNullable(delegateLogger.getLevel());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Puts the correlationId into the MDC so that it is added to the log lines.
     *
     * @param correlationId the new correlationId
     */
    public static void setCorrelationId(String correlationId) {
        // MDC is bound to the thread: only log lines from this thread carry the id, and it stays
        // until it is removed.
        MDC.put(CORRELATION_ID_MDC, correlationId);
    }

    /**
     * Removes the correlationId from the MDC
     */
    public static void removeCorrelationId() {
        // Call this when the unit of work ends, or a pooled thread keeps the stale id.
        MDC.remove(CORRELATION_ID_MDC);
    }

    /**
     * Gets the current correlationId from the MDC
     *
     * @return the correlationId, empty if not set or empty
     */
    public static Optional<String> getCorrelationId() {
        String correlationId = MDC.get(CORRELATION_ID_MDC);
        // An empty id counts as not set.
        if (correlationId == null || correlationId.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(correlationId);
    }

}
