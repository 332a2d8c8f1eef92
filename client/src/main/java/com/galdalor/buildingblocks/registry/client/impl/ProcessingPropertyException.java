/*
 * Unchecked exception that carries a message together with its underlying cause.
 */
package com.galdalor.buildingblocks.registry.client.impl;

public class ProcessingPropertyException extends RuntimeException {

    public ProcessingPropertyException(String message, Throwable cause) {
        super(message, cause);
    }
}
