package com.galdalor.buildingblocks.commns.exception;

/**
 * Thrown by a service's processing to ask for the message to be retried.
 */
public class RetryableException extends RuntimeException {

    public RetryableException(String message) {
        super(message);
    }

    public RetryableException(String message, Throwable cause) {
        super(message, cause);
    }
}
