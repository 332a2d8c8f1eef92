package com.galdalor.buildingblocks.logging.api;

import com.galdalor.buildingblocks.logging.impl.ErrorLogEventImpl;
import com.galdalor.buildingblocks.logging.impl.WarnLogEventImpl;

/**
 * Builder class for creating {@link LogEvent}'s. It also provides static methods for creating specific messages given
 * the message level.
 */
@Deprecated
public final class LogEventBuilder {

    /**
     * Only static factory methods; no instances are created.
     */
    private LogEventBuilder() {
    }

    /**
     * Creates an {@link ErrorLogEvent} with the given id, message and action
     *
     * @param id      the number of the message, e.g. 1001
     * @param message the message
     * @param action  the recommended action by the subject who receives the log message
     * @return the ErrorLogEvent
     */
    public static ErrorLogEvent error(int id, String message, String action) {
        // The number is passed on unchanged; ErrorLogEventImpl decides the final id text.
        return new ErrorLogEventImpl(id, message, action);
    }

    /**
     * Creates an {@link ErrorLogEvent} with the given id, message and action
     *
     * @param id      the id of the message, e.g. ERR1000
     * @param message the message
     * @param action  the recommended action by the subject who receives the log message
     * @return the ErrorLogEvent
     */
    public static ErrorLogEvent error(String id, String message, String action) {
        // String ids are passed through as given, e.g. ERR1000.
        return new ErrorLogEventImpl(id, message, action);
    }

    /**
     * Creates a {@link WarnLogEvent} with the given id, message and action
     *
     * @param id      the number of the message, e.g. 1001
     * @param message the message
     * @param action  the recommended action by the subject who receives the log message
     * @return the WarnLogEvent
     */
    public static WarnLogEvent warn(int id, String message, String action) {
        // Same as the int error overload, but the result is typed as WarnLogEvent, whose default
        // level is WARN.
        return new WarnLogEventImpl(id, message, action);
    }

    /**
     * Creates a {@link WarnLogEvent} with the given id, message and action
     *
     * @param id      the id of the message, e.g. ERR1000
     * @param message the message
     * @param action  the recommended action by the subject who receives the log message
     * @return the WarnLogEvent
     */
    public static WarnLogEvent warn(String id, String message, String action) {
        // Same as the String error overload, but typed as WarnLogEvent.
        return new WarnLogEventImpl(id, message, action);
    }

}
