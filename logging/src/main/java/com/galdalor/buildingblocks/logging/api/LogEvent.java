package com.galdalor.buildingblocks.logging.api;

/**
 * This interface is an envelope storing following information: - id of the log entry - message of the log entry -
 * recommended action to be taken by the subject which receive the log statement.
 * <p>
 * Example: [ERR1000] Error parsing the input text: fancyInputText <b>Action:</b> Error can be fixed by providing
 * correct input text.
 * </p>
 */
@Deprecated
public interface LogEvent {

    /**
     * The id of the log event. It should be in the format as specified for {@link LogEventBuilder#error}
     *
     * @return the log id
     */
    String getId();

    /**
     * The log message
     *
     * @return the message
     */
    String getMessage();

    /**
     * The recommended action by the subject who receives the log message
     *
     * @return the action
     */
    String getAction();

    /**
     * The level of the log event
     *
     * @return the level
     */
    LogLevel getLevel();

}
