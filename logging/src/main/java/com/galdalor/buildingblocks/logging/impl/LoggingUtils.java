package com.galdalor.buildingblocks.logging.impl;

import com.galdalor.buildingblocks.logging.api.LogEvent;

import org.slf4j.helpers.MessageFormatter;

/**
 * Utility class for generating different messages given a {@link LogEvent}
 */
@Deprecated
final class LoggingUtils {

    private LoggingUtils() {
    }

    /**
     * Returns the formatted message
     *
     * @param event the log event
     * @return the formatted message with its id
     */
    public static String getMessage(LogEvent event) {
        // An empty argument array still runs the template through the formatter; with no arguments
        // a '{}' stays as literal text.
        return getMessage(event, new Object[0]);
    }

    /**
     * Returns the formatted message
     *
     * @param event             the log event
     * @param messageArguments  the arguments to be replaced in the message
     * @return the formatted message with its id
     */
    @SuppressWarnings("squid:S1168")
    public static String getMessage(LogEvent event, Object... messageArguments) {
        // The id tag is added after securing and is never encoded, e.g. ERR1000 with "bad <x>"
        // gives "[ERR1000] bad &#60;x&#62; (secured)".
        String tag = getEventId(event);
        String newMessage = getFormattedMessage(event, messageArguments);
        return tag + SecureMessageConverter.secure(newMessage);

    }

    /**
     * Returns the formatted message given a message and arguments
     *
     * @param message           the format message template
     * @param messageArguments  the arguments to be replaced in the message
     * @return the formatted message
     */
    @SuppressWarnings("squid:S107")
    public static String getMessage(String message, Object... messageArguments) {
        String newMessage = getFormattedMessage(message, messageArguments);
        return SecureMessageConverter.secure(newMessage);
    }

    private static String getFormattedMessage(LogEvent event, Object... messageArguments) {
        return getFormattedMessage(event.getMessage(), messageArguments);
    }

    private static String getFormattedMessage(String message, Object... messageArguments) {
        // A null array skips formatting and returns the template as it is; a null template later
        // becomes "" in secure.
        if (messageArguments != null) {
            return MessageFormatter.arrayFormat(message, messageArguments).getMessage();
        } else {
            return message;
        }
    }

    private static String getEventId(LogEvent event) {
        // For example, ERR1000 gives "[ERR1000] " with a trailing space before the message.
        return "[" + event.getId() + "] ";
    }

}
