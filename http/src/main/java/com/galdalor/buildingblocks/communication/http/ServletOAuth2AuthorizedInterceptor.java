/*
 * Adds an OAuth2 bearer token to each outgoing request, using the registration's client id as the
 * principal. The token comes from an OAuth2AuthorizedClientManager for one fixed client
 * registration. If the service answers 401 and retrying is enabled, the first response is closed,
 * the rejected token goes back to the manager marked as expired, and the request is sent once more
 * with the new header. Only that retried exchange is logged here through the InterServiceLogger;
 * the first attempt is not. A null result from the manager fails the call with
 * IllegalStateException.
 */
package com.galdalor.buildingblocks.communication.http;

import java.io.IOException;
import java.time.Instant;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.security.oauth2.client.OAuth2AuthorizeRequest;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.core.OAuth2AccessToken;

public class ServletOAuth2AuthorizedInterceptor implements ClientHttpRequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(ServletOAuth2AuthorizedInterceptor.class);
    private static final String BEARER_PREFIX = "Bearer ";

    private OAuth2AuthorizedClientManager manager;
    private final ClientRegistration clientRegistration;
    private InterServiceLogger interServiceLogger;
    /**
     * When false, a 401 response is returned to the caller as it is, without a second token
     * request.
     */
    private boolean retryUnauthorized = true;

    public ServletOAuth2AuthorizedInterceptor(OAuth2AuthorizedClientManager manager,
            ClientRegistration clientRegistration, InterServiceLogger interServiceLogger) {
        this.manager = manager;
        this.clientRegistration = clientRegistration;
        this.interServiceLogger = interServiceLogger;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // Both attempts ask for the same registration and principal.
        OAuth2AuthorizeRequest oAuth2AuthorizeRequest = OAuth2AuthorizeRequest
                .withClientRegistrationId(clientRegistration.getRegistrationId())
                .principal(clientRegistration.getClientId())
                .build();
        // The Authorization header is set on the request in place, and the client is kept so its
        // token can be handed back if rejected.
        OAuth2AuthorizedClient client = updateRequestWithToken(request, oAuth2AuthorizeRequest);
        ClientHttpResponse response = execution.execute(request, body);
        // At most one retry happens: the second response is returned whatever its status.
        if (response.getStatusCode() == HttpStatus.UNAUTHORIZED && retryUnauthorized) {
            log.debug("Received {} - retrying with updated token for {} {}",
                    HttpStatus.UNAUTHORIZED, request.getMethod(), request.getURI());
            // The first response is closed before re-executing because it is never returned to the
            // caller.
            response.close();
            // The rejected token is handed back as expired, so the manager replaces it instead of
            // returning it again while it is stored and unexpired.
            OAuth2AccessToken rejected = client.getAccessToken();
            // Spring Security's token constructor requires expiresAt to be after issuedAt, so the
            // pair is 0 and 1 seconds after the epoch rather than both at the epoch.
            OAuth2AccessToken expired = new OAuth2AccessToken(rejected.getTokenType(), rejected.getTokenValue(),
                    Instant.EPOCH, Instant.EPOCH.plusSeconds(1), rejected.getScopes());
            // Registration, principal name and refresh token are carried over unchanged, so only
            // the access token differs from what the manager handed out.
            OAuth2AuthorizedClient rejectedClient = new OAuth2AuthorizedClient(client.getClientRegistration(),
                    client.getPrincipalName(), expired, client.getRefreshToken());
            updateRequestWithToken(request, OAuth2AuthorizeRequest.withAuthorizedClient(rejectedClient)
                    .principal(oAuth2AuthorizeRequest.getPrincipal())
                    .build());
            // The retry is logged here on every 401 retry, independent of any enable flags on a
            // logging interceptor.
            interServiceLogger.logRequest(request, body);
            response = execution.execute(request, body);
            interServiceLogger.logResponse(response);
        }
        return response;
    }

    private OAuth2AuthorizedClient updateRequestWithToken(HttpRequest request, OAuth2AuthorizeRequest oAuth2AuthorizeRequest) {

        // A null result becomes an exception, so a request is never sent without an Authorization
        // header.
        OAuth2AuthorizedClient client = manager.authorize(oAuth2AuthorizeRequest);

        if (Objects.isNull(client)) {
            throw new IllegalStateException(
                    "client credentials flow on " + clientRegistration.getRegistrationId() + " failed, client is null");
        }

        String tokenValue = client.getAccessToken().getTokenValue();

        // set replaces any existing Authorization value, so on retry the rejected token is
        // overwritten rather than sent alongside the new one.
        request.getHeaders().set(HttpHeaders.AUTHORIZATION, BEARER_PREFIX + tokenValue);
        return client;
    }

    public OAuth2AuthorizedClientManager getManager() {
        return manager;
    }

    public void setManager(OAuth2AuthorizedClientManager manager) {
        this.manager = manager;
    }

    public ClientRegistration getClientRegistration() {
        return clientRegistration;
    }

    public InterServiceLogger getInterServiceLogger() {
        return interServiceLogger;
    }

    public void setInterServiceLogger(InterServiceLogger interServiceLogger) {
        this.interServiceLogger = interServiceLogger;
    }

    public boolean isRetryUnauthorized() {
        return retryUnauthorized;
    }

    public void setRetryUnauthorized(boolean retryUnauthorized) {
        this.retryUnauthorized = retryUnauthorized;
    }
}
