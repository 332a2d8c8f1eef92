package com.galdalor.buildingblocks.idempotency;

import org.springframework.http.HttpStatus;

/**
 * A request refused by the double-submission filter.
 */
public class DoubleSubmissionFilterException extends RuntimeException {

    public DoubleSubmissionFilterException(String message) {
        super(message);
    }

    /**
     * @return the status to answer with: a repeated submission conflicts with the one already made.
     */
    public HttpStatus getHttpStatus() {
        return HttpStatus.CONFLICT;
    }
}
