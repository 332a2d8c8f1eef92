package com.galdalor.buildingblocks.logging.api;

/**
 * A {@link LogEvent} marker interface which should be used for error messages
 */
@Deprecated
public interface ErrorLogEvent extends LogEvent {

    /**
     * {@inheritDoc}
     */
    @Override
    default LogLevel getLevel() {
        // Fixed level, so implementations never need to supply getLevel themselves.
        return LogLevel.ERROR;
    }

}
