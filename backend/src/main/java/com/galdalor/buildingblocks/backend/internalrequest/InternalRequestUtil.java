package com.galdalor.buildingblocks.backend.internalrequest;

import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;

/**
 * Internal request helper, built on the service's {@link InternalJwtConsumer}.
 */
public class InternalRequestUtil {

    private final InternalJwtConsumer internalJwtConsumer;

    public InternalRequestUtil(InternalJwtConsumer internalJwtConsumer) {
        this.internalJwtConsumer = internalJwtConsumer;
    }
}
