package com.galdalor.buildingblocks.logging.impl;

/**
 * Exception which is thrown when the LogEvent id is already registered.
 */
@Deprecated
public class DuplicateLogEventIdException extends RuntimeException {

    /**
     * Instantiates a new Duplicate log event id exception.
     *
     * @param message the message
     */
    public DuplicateLogEventIdException(String message) {
        // Unchecked, so callers of registration need no throws clause or catch.
        super(message);
    }

}
