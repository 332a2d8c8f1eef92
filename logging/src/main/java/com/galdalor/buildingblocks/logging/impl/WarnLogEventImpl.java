package com.galdalor.buildingblocks.logging.impl;

import com.galdalor.buildingblocks.logging.api.WarnLogEvent;

/**
 * {@link WarnLogEvent} with a registered id; a numeric id becomes e.g. foo-core-WARN1001.
 */
@Deprecated
public class WarnLogEventImpl extends AbstractLogEvent implements WarnLogEvent {

    public WarnLogEventImpl(int id, String message, String action) {
        super("WARN", id, message, action);
    }

    public WarnLogEventImpl(String id, String message, String action) {
        super(id, message, action);
    }

}
