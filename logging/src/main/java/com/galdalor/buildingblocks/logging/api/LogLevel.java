package com.galdalor.buildingblocks.logging.api;

/**
 * The possible levels of the log messages
 */
@Deprecated
public enum LogLevel {
    /**
     * Declared from least to most severe, so ordinal order follows severity.
     */
    TRACE, DEBUG, INFO, WARN, ERROR
}
