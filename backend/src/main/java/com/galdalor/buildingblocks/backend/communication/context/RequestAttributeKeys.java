/*
 * Keeps the old package name working by inheriting every key from the common class.
 */
package com.galdalor.buildingblocks.backend.communication.context;

/**
 * @deprecated use {@link com.galdalor.buildingblocks.common.RequestAttributeKeys} instead.
 */
@Deprecated
public final class RequestAttributeKeys extends com.galdalor.buildingblocks.common.RequestAttributeKeys {

    /**
     * Throws on any call, including reflective ones, so no instance can exist.
     */
    private RequestAttributeKeys() {
        throw new AssertionError("Private constructor");
    }

}
