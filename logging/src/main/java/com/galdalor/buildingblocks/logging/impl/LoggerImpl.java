/*
 * Passes plain messages to slf4j unchanged and turns each log event into one preformatted line,
 * checking the level first so that the line is built only when it will be written.
 */
package com.galdalor.buildingblocks.logging.impl;

import com.galdalor.buildingblocks.logging.api.ErrorLogEvent;
import com.galdalor.buildingblocks.logging.api.LogEvent;
import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.WarnLogEvent;

import org.slf4j.LoggerFactory;

/**
 * {@link Logger} that delegates to an slf4j logger. A log event is written at its level as "[id] message" (secured),
 * followed by its recommended action.
 */
@Deprecated
public class LoggerImpl implements Logger {

    /**
     * Separator between an event's message and its action, as in "[E1] boom a Action: restart" in
     * the tests.
     */
    private static final String ACTION = " Action: ";

    private final org.slf4j.Logger delegate;

    public LoggerImpl(Class<?> clazz) {
        this.delegate = LoggerFactory.getLogger(clazz);
    }

    public LoggerImpl(String name) {
        this.delegate = LoggerFactory.getLogger(name);
    }

    @Override
    public void trace(String format, Object... arguments) {
        // The level check and {} substitution are left to slf4j, so a debug call below the
        // configured level writes nothing.
        delegate.trace(format, arguments);
    }

    @Override
    public void debug(String format, Object... arguments) {
        delegate.debug(format, arguments);
    }

    @Override
    public void info(String format, Object... arguments) {
        delegate.info(format, arguments);
    }

    @Override
    public void warn(WarnLogEvent event, Object... arguments) {
        if (delegate.isWarnEnabled()) {
            // The line is already formatted, so it is passed as the whole message with no
            // arguments left for slf4j to substitute.
            delegate.warn(getLine(event, arguments));
        }
    }

    @Override
    public void error(ErrorLogEvent event, Object... arguments) {
        if (delegate.isErrorEnabled()) {
            delegate.error(getLine(event, arguments));
        }
    }

    @Override
    public void error(ErrorLogEvent event, Object[] arguments, Throwable throwable) {
        if (delegate.isErrorEnabled()) {
            // The throwable goes in slf4j's separate cause argument, so its stack trace is written
            // and it is never substituted into the line.
            delegate.error(getLine(event, arguments), throwable);
        }
    }

    private static String getLine(LogEvent event, Object... arguments) {
        return LoggingUtils.getMessage(event, arguments) + ACTION + event.getAction();
    }

}
