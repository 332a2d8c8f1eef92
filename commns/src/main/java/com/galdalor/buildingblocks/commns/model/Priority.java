/*
 * Three priority tiers, each carrying a fixed integer level.
 */
package com.galdalor.buildingblocks.commns.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum Priority {
    LOW(0),
    MEDIUM(4),
    HIGH(7);

    private final int level;
}
