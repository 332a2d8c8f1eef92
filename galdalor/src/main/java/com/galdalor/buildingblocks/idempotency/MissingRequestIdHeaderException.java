/*
 * Signals a request without the X-Request-Id header; the overridden status getter maps it to HTTP
 * 400 Bad Request.
 */
package com.galdalor.buildingblocks.idempotency;

import org.springframework.http.HttpStatus;

public class MissingRequestIdHeaderException extends DoubleSubmissionFilterException {
    public MissingRequestIdHeaderException() {
        super("X-Request-Id header is required");
    }

    @Override
    public HttpStatus getHttpStatus() {
        return HttpStatus.BAD_REQUEST;
    }
}
