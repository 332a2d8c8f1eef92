/*
 * Immutable value that Jackson builds through the annotated constructor from the JSON authLevel
 * and message fields.
 */
package com.galdalor.buildingblocks.backend.security.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The {@link AuthStatus} Jackson builds: an auth level and its message.
 */
public class DefaultAuthStatus implements AuthStatus {

    private final AuthLevel authLevel;

    private final String message;

    /**
     * A property missing from the JSON arrives here as null and is stored as it is.
     */
    @JsonCreator
    public DefaultAuthStatus(@JsonProperty("authLevel") AuthLevel authLevel,
        @JsonProperty("message") String message) {
        this.authLevel = authLevel;
        this.message = message;
    }

    @Override
    public AuthLevel getAuthLevel() {
        return authLevel;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
