/*
 * ErrorAwareApiException mapped to HTTP 400 by its ResponseStatus annotation. Each constructor
 * passes straight to the base. The with-methods narrow the base's fluent setters so that chains
 * keep the BadRequestException type.
 */
package com.galdalor.buildingblocks.presentation.errors;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Spring MVC answers with HTTP 400 when this exception escapes a handler.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class BadRequestException extends ErrorAwareApiException {

    /**
     * A fixed serialVersionUID keeps serialized forms readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public BadRequestException() {
        super();
    }

    public BadRequestException(final String message) {
        super(message);
    }

    public BadRequestException(final Throwable cause) {
        super(cause);
    }

    public BadRequestException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * These covariant overrides keep BadRequestException as the static type through chained
     * with-calls.
     */
    @Override
    public BadRequestException withMessage(final String message) {
        // The cast holds because the base's withMessage returns this, which is this
        // BadRequestException. withKey and withErrors rely on the same fact.
        return (BadRequestException) super.withMessage(message);
    }

    @Override
    public BadRequestException withKey(final String key) {
        return (BadRequestException) super.withKey(key);
    }

    @Override
    public BadRequestException withErrors(final List<Error> errors) {
        return (BadRequestException) super.withErrors(errors);
    }

}
