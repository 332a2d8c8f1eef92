package com.galdalor.buildingblocks.logging.impl;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Secure - encode input String using HTML entities.<br/>
 * The resulting string contents can then be placed inside an HTML element definition in the output HTML.
 * Further changes to non alpha-numeric characters will be done to allow security logs to be searchable
 */
@Deprecated
public class SecureMessageConverter extends ClassicConverter {

    private static final Logger logger = LoggerFactory.getLogger(SecureMessageConverter.class);

    /**
     * Property used in case in case of using overridable properties like Spring
     */
    public static final String LOGGING_SECURED_ENABLED_PROPERTY = "logging.secured.enabled";

    private static final List<Character> IMMUNE = Arrays.asList(',', '.', '-', '_', ' ', '[', ']');

    private static final String SECURED_SUFFIX = " (secured)";

    /**
     * One global switch for every caller, not one per logger.
     */
    private static boolean isEnabled = true;

    /**
     * {@inheritDoc}
     */
    @Override
    public String convert(ILoggingEvent event) {
        // Applied to the already formatted message, so argument values are encoded as well.
        return secure(event.getFormattedMessage());
    }

    /**
     * The contents of the string will be checked for HTML entities that must be encoded.
     * The encoding will be done using the decimal character code to allow for searchable query logs
     *
     * @param message to be parsed
     * @return The encoded string
     */
    public static String secure(String message) {

        // Null becomes empty, so callers can append the result without a null check.
        if (message == null) {
            return "";
        }
        // When disabled, neither encoding nor the suffix is applied.
        if (!isEnabled) {
            return message;
        }

        String secureMessage = encode(message);
        // The suffix is added only when something changed, e.g. "a=b" becomes "a&#61;b (secured)".
        if (!message.equals(secureMessage)) {
            secureMessage += SECURED_SUFFIX;
        }
        return secureMessage;
    }

    /**
     * Encode the contents of the provided <code>input</code> string using HTML entities. Characters above
     * the ASCII range and the characters &quot; ' / &lt; &gt; = are encoded as numeric entities.
     * Line breaks are replaced with '*'.
     *
     * @param input the string to encode. Must not be null.
     * @return The encoded string
     */
    private static String encode(String input) {

        StringBuffer out = new StringBuffer();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            // ASCII passes except the six listed characters; e.g. '<' becomes &#60; and 'é'
            // becomes &#233;. Characters are handled one at a time, so a surrogate pair becomes
            // two entities.
            if ((c <= 0x7f && c != '"' && c != '\'' && c != '/' && c != '<' && c != '>' && c != '=') || IMMUNE.contains(c)) {
                // CR and LF become '*', so one message can't span several log lines; CRLF gives
                // "**".
                if (c == '\n' || c == '\r') {
                    out.append('*');
                } else {
                    out.append(c);
                }
            } else {
                out.append("&#" + (int) c + ";");
            }
        }

        return out.toString();
    }

    /**
     * Set to enable secure message modification
     *
     * @param enabled flag to set
     */
    public static void setEnabled(boolean enabled) {
        logger.trace("Setting enabled: {}", enabled);
        isEnabled = enabled;
    }

}
