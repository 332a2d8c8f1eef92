package com.galdalor.buildingblocks.presentation.errors;

import java.io.Serializable;

/**
 * One error carried by an {@link ErrorAwareApiException}: a message and its key.
 */
public class Error implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String message;

    private final String key;

    public Error(final String message, final String key) {
        this.message = message;
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public String getKey() {
        return key;
    }

}
