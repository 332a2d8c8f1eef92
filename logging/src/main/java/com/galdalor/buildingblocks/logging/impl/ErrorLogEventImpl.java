package com.galdalor.buildingblocks.logging.impl;

import com.galdalor.buildingblocks.logging.api.ErrorLogEvent;

/**
 * {@link ErrorLogEvent} with a registered id; a numeric id becomes e.g. foo-core-ERR1001.
 */
@Deprecated
public class ErrorLogEventImpl extends AbstractLogEvent implements ErrorLogEvent {

    public ErrorLogEventImpl(int id, String message, String action) {
        super("ERR", id, message, action);
    }

    public ErrorLogEventImpl(String id, String message, String action) {
        super(id, message, action);
    }

}
