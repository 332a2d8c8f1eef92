/*
 * Marks a failed upstream call: Spring maps a thrown instance to HTTP 502 through @ResponseStatus.
 * The constructors pass straight to ErrorAwareApiException, and the with... overrides narrow the
 * fluent setters' return type so chained calls keep the BadGatewayException type.
 */
package com.galdalor.buildingblocks.presentation.errors;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_GATEWAY)
public class BadGatewayException extends ErrorAwareApiException {

    private static final long serialVersionUID = -6496008032338005818L;

    public BadGatewayException() {
        super();
    }

    public BadGatewayException(final String message) {
        super(message);
    }

    public BadGatewayException(final Throwable cause) {
        super(cause);
    }

    public BadGatewayException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Each downcast succeeds only when the superclass setter returns a BadGatewayException,
     * normally this same instance; otherwise it throws a ClassCastException.
     */
    @Override
    public BadGatewayException withMessage(final String message) {
        return (BadGatewayException) super.withMessage(message);
    }

    @Override
    public BadGatewayException withKey(final String key) {
        return (BadGatewayException) super.withKey(key);
    }

    @Override
    public BadGatewayException withErrors(final List<Error> errors) {
        return (BadGatewayException) super.withErrors(errors);
    }

}
