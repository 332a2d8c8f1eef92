package com.galdalor.buildingblocks.presentation.errors;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the API exceptions that carry a message, a message key and a list of {@link Error}s, set fluently.
 */
public class ErrorAwareApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String message;

    private String key;

    private List<Error> errors = new ArrayList<>();

    public ErrorAwareApiException() {
        super();
    }

    public ErrorAwareApiException(final String message) {
        super(message);
    }

    public ErrorAwareApiException(final Throwable cause) {
        super(cause);
    }

    public ErrorAwareApiException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ErrorAwareApiException withMessage(final String message) {
        this.message = message;
        return this;
    }

    public ErrorAwareApiException withKey(final String key) {
        this.key = key;
        return this;
    }

    public ErrorAwareApiException withErrors(final List<Error> errors) {
        this.errors = errors;
        return this;
    }

    /**
     * The message set by {@link #withMessage(String)}, else the one given at construction.
     */
    @Override
    public String getMessage() {
        return message != null ? message : super.getMessage();
    }

    public String getKey() {
        return key;
    }

    public List<Error> getErrors() {
        return errors;
    }

}
