/*
 * Starts the application on a random port with an internal token key and two public URLs, and
 * calls it over HTTP. Tokens are built by the token helper, signed with HS256 and sent as a bearer
 * header by the entity helper. The tests cover the library's /status answers, the security rules
 * for anonymous and token-holding callers including CSRF, the production-support filter forwarding
 * to the actuator, request path computation, the default refresh handler, and two startup
 * failures. The startup checks build separate applications with the start helper, outside the
 * test's own context.
 */
package com.galdalor.buildingblocks.auth.externaljwt.service.starter.controller;

import static com.galdalor.buildingblocks.authentication.core.AuthEndpoints.LOGIN;
import static com.galdalor.buildingblocks.authentication.core.AuthEndpoints.LOGOUT;
import static com.galdalor.buildingblocks.authentication.core.AuthEndpoints.REFRESH;
import static com.galdalor.buildingblocks.authentication.core.AuthEndpoints.STATUS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;

import com.galdalor.buildingblocks.authentication.core.AuthEndpoints;
import com.galdalor.buildingblocks.authentication.core.EnableDefaultAuthEndpoint;
import com.galdalor.buildingblocks.authentication.core.errors.AuthEndpointNotImplementedException;
import com.galdalor.buildingblocks.jwt.core.token.JsonWebTokenClaimsSetUtils;
import com.galdalor.buildingblocks.jwt.internal.token.InternalJwtClaimsSet;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import java.util.Date;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = AuthServiceTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
    properties = {"jwt.internal.key=" + AuthServiceTest.KEY, "auth.public-urls=/actuator/health/**,/open"})
class AuthServiceTest {

    // The key must be at least 32 bytes, because Nimbus MACSigner refuses HS256 secrets shorter
    // than 256 bits.
    static final String KEY = "an-example-key-of-at-least-32-bytes";

    @Autowired
    private TestRestTemplate rest;
    // Fetched by bean name so the filter can be called directly with a hand-built request.
    @Autowired
    @Qualifier("productionSupportFilter")
    private FilterRegistrationBean<?> productionSupportFilter;

    @Test
    void statusAnswersWithSecondsLeft() throws Exception {
        assertThat(get("/status", null).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);

        // The token expires 100 seconds from now. The range 95 to 100 leaves room for the time the
        // request takes and for rounding to whole seconds.
        ResponseEntity<Map> ok = get("/status", token(KEY, new Date(System.currentTimeMillis() + 100_000)));
        assertThat(ok.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat((Integer) ok.getBody().get("expires_in")).isBetween(95, 100);

        // an expired token is refused as a forged one is
        String expired = token(KEY, new Date(System.currentTimeMillis() - 10_000));
        assertThat(get("/status", expired).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        // The same expired token gets 403 on the protected /hello, which is what an anonymous
        // caller gets there, while /status answers 401.
        assertThat(get("/hello", expired).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);

        // A token built with a null expiry gets an empty body from /status.
        assertThat(get("/status", token(KEY, null)).getBody()).isEmpty();
    }

    @Test
    void refusedTokenLeavesCallerAnonymous(CapturedOutput output) throws Exception {
        // The token is signed with a different key. The request is refused, and the filter logs
        // the failure and lets the request go on without authentication.
        assertThat(get("/status", token("another-key-of-at-least-32-bytes!!", null)).getStatusCode())
            .isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(get("/status", "not-a-token").getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(output).contains("Problem loading Internal Json Web Token from the Authorization header");
    }

    @Test
    void securityRules() throws Exception {
        String token = token(KEY, null);
        assertThat(get("/hello", null).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        // The body "t1" is the tid claim, which Endpoints.hello reads back as the tenant id.
        assertThat(rest.exchange("/hello", HttpMethod.GET, entity(token), String.class).getBody()).isEqualTo("t1");
        // Both paths are listed in auth.public-urls, so an anonymous caller gets 200.
        assertThat(get("/actuator/health", null).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(get("/open", null).getStatusCode()).isEqualTo(HttpStatus.OK);
        // CSRF is on for a token holder, off under /login and /logout
        assertThat(rest.exchange("/hello", HttpMethod.POST, entity(token), String.class).getStatusCode())
            .isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(rest.postForEntity("/login", null, String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(rest.postForEntity("/logout", null, String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(rest.postForEntity("/refresh", null, String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        // The same value in the XSRF-TOKEN cookie and the X-XSRF-TOKEN header is accepted, turning
        // the 403 above into 200.
        HttpHeaders csrf = new HttpHeaders();
        csrf.add(HttpHeaders.COOKIE, "XSRF-TOKEN=abc");
        csrf.add("X-XSRF-TOKEN", "abc");
        assertThat(rest.postForEntity("/refresh", new HttpEntity<>(csrf), String.class).getStatusCode())
            .isEqualTo(HttpStatus.OK);
    }

    @Test
    void productionSupportServesActuator() throws Exception {
        ResponseEntity<String> actuator = rest.getForEntity("/actuator/health", String.class);
        ResponseEntity<String> support = rest.getForEntity("/production-support/health", String.class);
        assertThat(support.getStatusCode()).isEqualTo(actuator.getStatusCode());
        // The production-support path must give the actuator's exact status and body, and the
        // health body contains "UP".
        assertThat(support.getBody()).isEqualTo(actuator.getBody()).contains("UP");

        // A servlet mapping that splits the path: its path info moves into the servlet path.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/production-support/health");
        request.setServletPath("/production-support");
        request.setPathInfo("/health");
        MockFilterChain chain = new MockFilterChain();
        // A MockFilterChain keeps the request the filter passes on, so the rewritten servlet path
        // and path info can be inspected.
        productionSupportFilter.getFilter().doFilter(request, new MockHttpServletResponse(), chain);
        HttpServletRequest forwarded = (HttpServletRequest) chain.getRequest();
        assertThat(forwarded.getServletPath()).isEqualTo("/actuator/health");
        assertThat(forwarded.getPathInfo()).isNull();
    }

    @Test
    void requestPathHonoursContextAndForwardedPrefix() {
        // The context path is removed: "/svc/login" under "/svc" gives "/login".
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/svc/login");
        request.setContextPath("/svc");
        assertThat(AuthEndpoints.getRequestPath(request)).isEqualTo("/login");
        request.addHeader("x-forwarded-prefix", "/gw");
        // Given the prefix "/gw", the result is "/gw" plus "/auth" plus "/login". Given "/gw/auth"
        // on the next lines, the prefix is used as it stands and the result is the same.
        assertThat(AuthEndpoints.getRequestPath(request)).isEqualTo("/gw/auth/login");
        request.removeHeader("x-forwarded-prefix");
        // This header differs from the first only in letter case, and MockHttpServletRequest
        // matches header names without regard to case.
        request.addHeader("X-Forwarded-Prefix", "/gw/auth");
        assertThat(AuthEndpoints.getRequestPath(request)).isEqualTo("/gw/auth/login");
    }

    @Test
    void refreshHandlerLeavesResponseUntouched() {
        HttpServletResponse response = mock(HttpServletResponse.class);
        // The handler is built with a null producer. verifyNoInteractions checks that it neither
        // reads nor writes the response.
        new DefaultRefreshHandler(null).onSuccessfulRefresh(mock(HttpServletRequest.class), response, null);
        verifyNoInteractions(response);
    }

    @Test
    void startupChecks() {
        // App and Other both carry EnableDefaultAuthEndpoint, and startup fails with "Detected
        // multiple beans" somewhere in the stack trace.
        assertThatThrownBy(() -> start(App.class, Other.class)).hasStackTraceContaining("Detected multiple beans");
        // LoginLogoutOnly excludes STATUS as well but maps only /login and /logout, so startup
        // fails with the root cause naming '/status'.
        assertThatThrownBy(() -> start(LoginLogoutOnly.class))
            .hasRootCauseInstanceOf(AuthEndpointNotImplementedException.class)
            .hasRootCauseMessage("Endpoint with path '/status' is not implemented!");
    }

    // Port 0 lets each started application take a free port. close shuts down any context that
    // does start.
    private void start(Class<?>... sources) {
        new SpringApplicationBuilder(sources).properties("server.port=0", "jwt.internal.key=" + KEY).run().close();
    }

    private ResponseEntity<Map> get(String path, String token) {
        return rest.exchange(path, HttpMethod.GET, entity(token), Map.class);
    }

    // With a null token, no Authorization header is sent and the request is anonymous.
    private static HttpEntity<Void> entity(String token) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.setBearerAuth(token);
        }
        return new HttpEntity<>(headers);
    }

    // A null exp is passed to the builder unchanged. The tid claim "t1" is what /hello returns.
    private static String token(String key, Date exp) throws Exception {
        JWTClaimsSet claims = new JWTClaimsSet.Builder().subject("alice").claim("tid", "t1").expirationTime(exp).build();
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        jwt.sign(new MACSigner(key));
        return jwt.serialize();
    }

    @EnableAutoConfiguration
    @Import(Endpoints.class)
    static class App {
    }

    // Excluding LOGIN, LOGOUT and REFRESH leaves only /status to the library, and this class maps
    // the three excluded paths itself.
    @RestController
    @EnableDefaultAuthEndpoint(exclude = {LOGIN, LOGOUT, REFRESH})
    static class Endpoints {

        @RequestMapping({"/login", "/logout", "/refresh"})
        String signIn() {
            return "done";
        }

        @RequestMapping({"/hello", "/open"})
        String hello(Authentication authentication) {
            // An anonymous caller on /open has no tenant claim and gets the empty string.
            return JsonWebTokenClaimsSetUtils.getClaim(authentication, InternalJwtClaimsSet::getTenantId).orElse("");
        }
    }

    // A second source of the annotation, used only to trigger the duplicate-bean failure.
    @EnableDefaultAuthEndpoint
    static class Other {
    }

    @EnableAutoConfiguration
    @RestController
    @EnableDefaultAuthEndpoint(exclude = {LOGIN, LOGOUT, STATUS, REFRESH})
    static class LoginLogoutOnly {

        @GetMapping({"/login", "/logout"})
        void signIn() {
        }
    }
}
