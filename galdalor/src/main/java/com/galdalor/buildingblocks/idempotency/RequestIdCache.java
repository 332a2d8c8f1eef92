/*
 * Caches a request id, receiving a CacheMissIndicator with it and returning a String.
 */
package com.galdalor.buildingblocks.idempotency;

public interface RequestIdCache {
    String cacheRequestId(String cachedRequestId, CacheMissIndicator cacheMissIndicator);
}
