/*
 * Checks that the adaptor presents an HttpClientErrorException as a client HTTP response. Status,
 * raw code, status text, headers and body all come from the exception.
 */
package com.galdalor.buildingblocks.backend.communication.http;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.HttpClientErrorException;

class RestClientResponseExceptionClientHttpResponseAdaptorTest {

    @Test
    void presentsTheFailedResponse() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.add("X-Test", "1");
        RestClientResponseExceptionClientHttpResponseAdaptor response =
            new RestClientResponseExceptionClientHttpResponseAdaptor(HttpClientErrorException.create(
                HttpStatus.NOT_FOUND, "Not There", headers, "gone".getBytes(StandardCharsets.UTF_8),
                StandardCharsets.UTF_8));
        // 404 comes back both as the NOT_FOUND enum and as the raw integer.
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(response.getRawStatusCode()).isEqualTo(404);
        assertThat(response.getStatusText()).isEqualTo("Not There");
        assertThat(response.getHeaders().getFirst("X-Test")).isEqualTo("1");
        assertThat(StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8)).isEqualTo("gone");
        // A second read gives the same text, so the body can be read more than once.
        assertThat(StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8)).isEqualTo("gone");
    }
}
