/*
 * Presents a RestClientResponseException as a ClientHttpResponse, so response-handling code can
 * read the status, headers and body the exception captured. Each method reads from the exception,
 * and close does nothing because nothing is opened.
 */
package com.galdalor.buildingblocks.backend.communication.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RestClientResponseException;

public class RestClientResponseExceptionClientHttpResponseAdaptor implements ClientHttpResponse {

    private RestClientResponseException exception;

    public RestClientResponseExceptionClientHttpResponseAdaptor(RestClientResponseException exception) {
        this.exception = exception;
    }

    @Override
    public HttpStatus getStatusCode() throws IOException {
        // HttpStatus.valueOf throws IllegalArgumentException for a code with no enum constant,
        // such as 599; getRawStatusCode returns that code unchanged.
        return HttpStatus.valueOf(exception.getRawStatusCode());
    }

    @Override
    public int getRawStatusCode() throws IOException {
        return exception.getRawStatusCode();
    }

    @Override
    public String getStatusText() throws IOException {
        return exception.getStatusText();
    }

    @Override
    public void close() {

    }

    @Override
    public InputStream getBody() throws IOException {
        // Builds a new stream over the stored bytes on every call, so the body can be read more
        // than once.
        return new ByteArrayInputStream(exception.getResponseBodyAsByteArray());
    }

    @Override
    public HttpHeaders getHeaders() {
        return exception.getResponseHeaders();
    }
}
