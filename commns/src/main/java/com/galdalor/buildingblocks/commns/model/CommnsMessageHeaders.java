/*
 * Holds the three header values that processing and discarding depend on, any of which may be
 * null.
 */
package com.galdalor.buildingblocks.commns.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class CommnsMessageHeaders {
    private final String trackingId;
    private final String expiresAt;
    private final String bbTenantId;
}
