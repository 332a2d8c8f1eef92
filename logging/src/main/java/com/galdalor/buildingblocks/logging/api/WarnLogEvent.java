package com.galdalor.buildingblocks.logging.api;

/**
 * A {@link LogEvent} marker interface which should be used for warning messages
 */
@Deprecated
public interface WarnLogEvent extends LogEvent {

    /**
     * {@inheritDoc}
     */
    @Override
    default LogLevel getLevel() {
        // Fixed level, so implementations don't need to override getLevel.
        return LogLevel.WARN;
    }

}
