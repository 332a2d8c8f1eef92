package com.galdalor.buildingblocks.logging.api;

import com.galdalor.buildingblocks.logging.impl.LoggerImpl;

/**
 * The will return a logger that enhances slf4j loggers with the possibility of creating log messages with identifiers
 * and actions as defined in {@link LogEvent}
 */
@Deprecated
public final class LoggerFactory {

    /**
     * Static access only; not meant to be instantiated.
     */
    private LoggerFactory() {
    }

    /**
     * Get the custom logger by the given class
     *
     * @param clazz the class using the log events
     * @return the customized {@link Logger}
     */
    public static Logger getLogger(Class<?> clazz) {
        // A new LoggerImpl on every call; nothing is cached here.
        return new LoggerImpl(clazz);
    }

    /**
     * Get the custom logger by the given name
     *
     * @param name the name using the log events
     * @return the customized {@link Logger}
     */
    public static Logger getLogger(String name) {
        // Like the class overload, this returns a fresh instance on each call.
        return new LoggerImpl(name);
    }

}
