/*
 * Wires a RestTemplate with the logging customizer, the ObjectMapper customizer and the logging
 * interceptor, calls a local JDK HttpServer, and checks the debug log and the decoded body. It
 * checks that an empty Optional leaves the message converters unchanged. The OAuth2 tests run the
 * authorizing interceptor on a mocked server and on a direct intercept call. They check the bearer
 * header, one retry with a new token after a 401, replacement of the stored rejected token,
 * closing of the rejected response, and an IllegalStateException when no client is authorized.
 */
package com.galdalor.buildingblocks.communication.http;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.client.ExpectedCount.once;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.mock.http.client.MockClientHttpResponse;
import org.springframework.security.oauth2.client.AuthorizedClientServiceOAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.ClientCredentialsOAuth2AuthorizedClientProvider;
import org.springframework.security.oauth2.client.InMemoryOAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.endpoint.OAuth2AccessTokenResponse;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

class InterServiceRestTemplateTest {

    /**
     * Payload has only a name field, so "extra" in the server's answer is an unknown property.
     */
    static class Payload {
        public String name;
    }

    @Test
    void logsRequestAndResponseAndTheCallerStillReadsTheBody() throws Exception {
        ch.qos.logback.classic.Logger log = (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(InterServiceLogger.class);
        // DEBUG level is needed because InterServiceLogger writes nothing unless debug is enabled.
        // The finally block sets the level back to INFO.
        log.setLevel(Level.DEBUG);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        log.addAppender(appender);
        // Port 0 binds a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] answer = "{\"name\":\"world\",\"extra\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        // A length of -1 makes the JDK HttpServer send the 404 with no body.
        server.createContext("/missing", exchange -> exchange.sendResponseHeaders(404, -1));
        server.start();
        try {
            RestTemplate restTemplate = new RestTemplate();
            new LoggingInterServiceCustomizer(new SimpleClientHttpRequestFactory()).customize(restTemplate);
            new ObjectMapperInterServiceCustomizer(Optional.of(new ObjectMapper())).customize(restTemplate);
            InterServiceLoggingInterceptor interceptor = new InterServiceLoggingInterceptor(new InterServiceLogger());
            restTemplate.getInterceptors().add(interceptor);
            String url = "http://localhost:" + server.getAddress().getPort() + "/hello";

            // The unknown property "extra" is ignored by the customized mapper copy.
            assertThat(restTemplate.postForObject(url, "ping", Payload.class).name).isEqualTo("world");
            // Two events are recorded: one for the request and one for the response.
            assertThat(appender.list).hasSize(2);
            assertThat(appender.list.get(0).getFormattedMessage()).contains("POST " + url).contains("ping");
            // The response body appears in the log and is still decoded into Payload, so logging
            // did not consume it.
            assertThat(appender.list.get(1).getFormattedMessage()).contains("200").contains("\"extra\":1");

            // A bodiless error answer is logged with an empty body and reaches the caller as at INFO.
            assertThatThrownBy(() -> restTemplate.getForObject(url.replace("hello", "missing"), String.class))
                .isInstanceOf(HttpClientErrorException.NotFound.class);
            // The 404 call adds a request event and a response event, making four.
            assertThat(appender.list).hasSize(4);
            // The JDK factory's error response cannot supply a body, so InterServiceLogger.body
            // falls back to "" and the message ends right after "body: ".
            assertThat(appender.list.get(3).getFormattedMessage()).contains("404").endsWith("body: ");

            interceptor.setRequestEnabled(false);
            interceptor.setResponseEnabled(false);
            restTemplate.getForObject(url, String.class);
            // With both switches off, the call goes through but no event is added.
            assertThat(appender.list).hasSize(4);
        } finally {
            server.stop(0);
            log.detachAppender(appender);
            log.setLevel(Level.INFO);
        }
    }

    @Test
    void withoutObjectMapperTheConvertersKeepTheirs() {
        RestTemplate restTemplate = new RestTemplate();
        // Converter lists are compared through their string form, taken before and after
        // customizing.
        Object before = restTemplate.getMessageConverters().toString();
        new ObjectMapperInterServiceCustomizer(Optional.empty()).customize(restTemplate);
        assertThat(restTemplate.getMessageConverters().toString()).isEqualTo(before);
    }

    /**
     * The token URI is never called: in these tests the manager is either a mock or uses a stubbed
     * token response client.
     */
    private final ClientRegistration registration = ClientRegistration.withRegistrationId("backend")
        .clientId("client").clientSecret("secret").authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
        .tokenUri("http://localhost/token").build();

    /**
     * The access token is issued now and valid for 60 seconds.
     */
    private static OAuth2AuthorizedClient client(ClientRegistration registration, String token) {
        return new OAuth2AuthorizedClient(registration, "client", new OAuth2AccessToken(
            OAuth2AccessToken.TokenType.BEARER, token, Instant.now(), Instant.now().plusSeconds(60)));
    }

    private RestTemplate oauthTemplate(OAuth2AuthorizedClientManager manager) {
        // Mock responses are not buffered: keep the logger from reading their bodies.
        ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(InterServiceLogger.class)).setLevel(Level.INFO);
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getInterceptors().add(new ServletOAuth2AuthorizedInterceptor(manager, registration, new InterServiceLogger()));
        return restTemplate;
    }

    @Test
    void retriesOnceWithAFreshTokenOn401() {
        OAuth2AuthorizedClientManager manager = mock(OAuth2AuthorizedClientManager.class);
        // The first authorize returns "old". Each later call returns "new", since Mockito repeats
        // the last stubbed value.
        when(manager.authorize(any())).thenReturn(client(registration, "old"), client(registration, "new"));
        RestTemplate restTemplate = oauthTemplate(manager);
        MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();
        // The 401 to "old" triggers the retry, and "new" receives the 200.
        server.expect(once(), header("Authorization", "Bearer old")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        server.expect(once(), header("Authorization", "Bearer new")).andRespond(withSuccess("ok", MediaType.TEXT_PLAIN));

        ResponseEntity<String> response = restTemplate.getForEntity("http://backend/data", String.class);
        assertThat(response.getBody()).isEqualTo("ok");
        server.verify();

        // A second 401 goes back to the caller: no third attempt.
        server.reset();
        server.expect(once(), header("Authorization", "Bearer new")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        // Two 401s to "new" are all that is expected: the second reaches the caller as
        // Unauthorized, and verify confirms there is no third request.
        server.expect(once(), header("Authorization", "Bearer new")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        assertThatThrownBy(() -> restTemplate.getForEntity("http://backend/data", Map.class))
            .isInstanceOf(HttpClientErrorException.Unauthorized.class);
        server.verify();
    }

    @Test
    void retryReplacesTheStoredTokenTheServerRejectedAndClosesTheRejectedResponse() throws Exception {
        AtomicInteger issued = new AtomicInteger();
        ClientCredentialsOAuth2AuthorizedClientProvider provider = new ClientCredentialsOAuth2AuthorizedClientProvider();
        // Each token request returns a numbered token, "t1" then "t2", so the header shows which
        // one was sent.
        provider.setAccessTokenResponseClient(grant -> OAuth2AccessTokenResponse.withToken("t" + issued.incrementAndGet())
            .tokenType(OAuth2AccessToken.TokenType.BEARER).expiresIn(3600).build());
        InMemoryClientRegistrationRepository registrations = new InMemoryClientRegistrationRepository(registration);
        // The real manager keeps the authorized client in an in-memory service. Receiving "t2" on
        // the retry shows that the stored "t1" was replaced rather than reused.
        AuthorizedClientServiceOAuth2AuthorizedClientManager manager = new AuthorizedClientServiceOAuth2AuthorizedClientManager(
            registrations, new InMemoryOAuth2AuthorizedClientService(registrations));
        manager.setAuthorizedClientProvider(provider);
        ServletOAuth2AuthorizedInterceptor interceptor =
            new ServletOAuth2AuthorizedInterceptor(manager, registration, new InterServiceLogger());
        ClientHttpResponse rejected = mock(ClientHttpResponse.class);
        when(rejected.getStatusCode()).thenReturn(HttpStatus.UNAUTHORIZED);
        ClientHttpResponse ok = new MockClientHttpResponse(new byte[0], HttpStatus.OK);
        List<String> sent = new ArrayList<>();

        ClientHttpResponse response = interceptor.intercept(new MockClientHttpRequest(), new byte[0], (request, body) -> {
            sent.add(request.getHeaders().getFirst("Authorization"));
            return sent.size() == 1 ? rejected : ok;
        });
        assertThat(response).isSameAs(ok);
        assertThat(sent).containsExactly("Bearer t1", "Bearer t2");
        // The rejected response must be closed once the retry replaces it.
        verify(rejected).close();
    }

    @Test
    void failsWhenNoClientIsAuthorized() {
        // A plain mock manager returns null from authorize, and the call fails with an
        // IllegalStateException that names the registration id "backend".
        RestTemplate restTemplate = oauthTemplate(mock(OAuth2AuthorizedClientManager.class));
        assertThatThrownBy(() -> restTemplate.getForObject("http://backend/data", String.class))
            .isInstanceOf(IllegalStateException.class).hasMessageContaining("backend");
    }
}
