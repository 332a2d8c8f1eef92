package com.galdalor.buildingblocks.logging.api;

/**
 * A logger that writes plain slf4j style messages and {@link LogEvent}'s with their identifiers and actions.
 */
@Deprecated
public interface Logger {

    /**
     * Log a message at the TRACE level according to the specified format and arguments, as slf4j does.
     *
     * @param format    the format string
     * @param arguments the arguments
     */
    void trace(String format, Object... arguments);

    /**
     * Log a message at the DEBUG level according to the specified format and arguments, as slf4j does.
     *
     * @param format    the format string
     * @param arguments the arguments
     */
    void debug(String format, Object... arguments);

    /**
     * Log a message at the INFO level according to the specified format and arguments, as slf4j does.
     *
     * @param format    the format string
     * @param arguments the arguments
     */
    void info(String format, Object... arguments);

    /**
     * Log a {@link WarnLogEvent} with the arguments to be replaced in its message.
     *
     * @param event     the log event
     * @param arguments the arguments
     */
    void warn(WarnLogEvent event, Object... arguments);

    /**
     * Log an {@link ErrorLogEvent} with the arguments to be replaced in its message.
     *
     * @param event     the log event
     * @param arguments the arguments
     */
    void error(ErrorLogEvent event, Object... arguments);

    /**
     * Log an {@link ErrorLogEvent} with the arguments to be replaced in its message and the cause.
     *
     * @param event     the log event
     * @param arguments the arguments
     * @param throwable the cause
     */
    void error(ErrorLogEvent event, Object[] arguments, Throwable throwable);

}
