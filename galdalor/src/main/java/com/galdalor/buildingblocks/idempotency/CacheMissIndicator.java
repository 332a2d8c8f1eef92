/*
 * Holds a mutable flag that starts false and is passed to RequestIdCache calls alongside the
 * request id.
 */
package com.galdalor.buildingblocks.idempotency;

public class CacheMissIndicator {
    private boolean cacheMissed = false;

    public CacheMissIndicator() {
    }

    public final boolean isCacheMissed() {
        return this.cacheMissed;
    }

    public final void setCacheMissed(boolean cacheMissed) {
        this.cacheMissed = cacheMissed;
    }
}
