/*
 * Passes each outgoing RestTemplate exchange to an InterServiceLogger: the request and its body
 * before execution, then the response after it. Each side has its own flag, and both flags start
 * true. The logger and both flags can be changed through setters. The interceptor only observes,
 * and it returns the same response object it got from the rest of the chain.
 */
package com.galdalor.buildingblocks.communication.http;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class InterServiceLoggingInterceptor implements ClientHttpRequestInterceptor {

    private InterServiceLogger interServiceLogger;
    private boolean requestEnabled = true;
    private boolean responseEnabled = true;

    public InterServiceLoggingInterceptor(InterServiceLogger interServiceLogger) {
        this.interServiceLogger = interServiceLogger;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body,
            ClientHttpRequestExecution execution) throws IOException {
        if (requestEnabled) {
            interServiceLogger.logRequest(request, body);
        }

        // If execution throws IOException, the exception propagates and the response side is never
        // logged.
        final ClientHttpResponse response = execution.execute(request, body);

        if (responseEnabled) {
            // If the logger reads the response body, the caller can read it again only when
            // responses are buffered, as BufferingClientHttpRequestFactory does.
            interServiceLogger.logResponse(response);
        }

        return response;
    }

    public InterServiceLogger getInterServiceLogger() {
        return interServiceLogger;
    }

    public void setInterServiceLogger(InterServiceLogger interServiceLogger) {
        this.interServiceLogger = interServiceLogger;
    }

    public boolean isRequestEnabled() {
        return requestEnabled;
    }

    public void setRequestEnabled(boolean requestEnabled) {
        this.requestEnabled = requestEnabled;
    }

    public boolean isResponseEnabled() {
        return responseEnabled;
    }

    public void setResponseEnabled(boolean responseEnabled) {
        this.responseEnabled = responseEnabled;
    }
}
