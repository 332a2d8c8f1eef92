package com.galdalor.buildingblocks.common;

/**
 * Keys of request attributes shared by the building blocks.
 */
public class RequestAttributeKeys {

    /**
     * Open for the deprecated subclass only.
     */
    protected RequestAttributeKeys() {
    }

}
