/*
 * Pairs a message's trackingId with its final processing status.
 */
package com.galdalor.buildingblocks.commns.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public class TrackingResponse {
    private final String trackingId;
    private final ProcessingStatus status;
}
