package com.galdalor.buildingblocks.communication.http;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;

/**
 * Logs outgoing inter-service requests and their responses at debug level. Reading the response body for the log
 * consumes it, so the request factory must buffer responses (see {@link LoggingInterServiceCustomizer}).
 */
public class InterServiceLogger {

    private static final Logger log = LoggerFactory.getLogger(InterServiceLogger.class);

    public void logRequest(HttpRequest request, byte[] body) {
        if (log.isDebugEnabled()) {
            log.debug("Inter-service request: {} {} headers: {} body: {}", request.getMethod(), request.getURI(),
                    request.getHeaders(), new String(body, charset(request.getHeaders().getContentType())));
        }
    }

    public void logResponse(ClientHttpResponse response) throws IOException {
        if (log.isDebugEnabled()) {
            log.debug("Inter-service response: {} headers: {} body: {}", response.getRawStatusCode(),
                    response.getHeaders(), body(response));
        }
    }

    /** An answer without a body (an error from the JDK's request factory) is logged with an empty one. */
    private static String body(ClientHttpResponse response) {
        try {
            return StreamUtils.copyToString(response.getBody(), charset(response.getHeaders().getContentType()));
        } catch (IOException e) {
            return "";
        }
    }

    private static Charset charset(MediaType contentType) {
        return contentType != null && contentType.getCharset() != null ? contentType.getCharset()
                : StandardCharsets.UTF_8;
    }
}
