/*
 * Final outcome recorded for a processed message: success or failure.
 */
package com.galdalor.buildingblocks.commns.model;

public enum ProcessingStatus {
    SUCCESS, FAILED;
}
