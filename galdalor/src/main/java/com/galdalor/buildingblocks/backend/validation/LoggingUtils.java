/*
 * Defines fixed log events for loading XSS patterns, rejected requests, double submission and
 * encoder failure. Each is built once through LogEventBuilder from a numeric id, a message
 * template whose {} placeholders are filled when logging, and a consequence text.
 */
package com.galdalor.buildingblocks.backend.validation;

import com.galdalor.buildingblocks.logging.api.ErrorLogEvent;
import com.galdalor.buildingblocks.logging.api.LogEventBuilder;
import com.galdalor.buildingblocks.logging.api.WarnLogEvent;

public class LoggingUtils {

    /**
     * Declared before the events because static initializers run in text order, so it is already
     * 3000 when they read it and their ids run from 3001 to 3005.
     */
    private static int LOG_ID_OFFSET = 3000;

    public static final ErrorLogEvent ERROR_LOAD_XSS_PATTERN = LogEventBuilder.error(LOG_ID_OFFSET + 1, "Exception whilst trying to load XSS Filter Patterns. Invalid pattern {} {}",
            "Startup is aborted");

    public static  final WarnLogEvent WARN_ESAPI_REJECTED_REQUEST =
            LogEventBuilder.warn(LOG_ID_OFFSET + 2, "Matched {}", "Request is rejected");

    public static  final WarnLogEvent WARN_XSS_REJECTED_REQUEST =
            LogEventBuilder.warn(LOG_ID_OFFSET + 3, "{} Matched {}", "Request is rejected");

    public static  final WarnLogEvent WARN_DOUBLE_SUBMISSION_EXCEPTION =
            LogEventBuilder.warn(LOG_ID_OFFSET + 4, "Double-submission exception: {}", "Request is rejected");

    public static final WarnLogEvent WARN_SECURITY_FAILURE = LogEventBuilder.warn(LOG_ID_OFFSET+5, "Failure in ESAPI Encoder", "Request is rejected");
}
