package com.galdalor.buildingblocks.logging.impl;

import com.galdalor.buildingblocks.logging.api.LogEvent;

/**
 * Base of the {@link LogEvent} implementations: holds id, message and action and registers the id with the
 * {@link LogEventRegistry}. A numeric id is prefixed with the caller jar's prefix and the level's tag, e.g. 1001 of
 * an error in foo-core-1.2.3.jar gives foo-core-ERR1001.
 */
@Deprecated
abstract class AbstractLogEvent implements LogEvent {

    private final String id;

    private final String message;

    private final String action;

    AbstractLogEvent(String levelTag, int id, String message, String action) {
        this(LogPrefixUtils.getUniquePrefix() + levelTag + id, message, action);
    }

    AbstractLogEvent(String id, String message, String action) {
        LogEventRegistry.registerLogEventId(id);
        this.id = id;
        this.message = message;
        this.action = action;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getAction() {
        return action;
    }

}
