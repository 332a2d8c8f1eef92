package com.galdalor.buildingblocks.auth.externaljwt.service.starter.controller;

import static com.galdalor.buildingblocks.auth.externaljwt.service.starter.controller.util.DefaultEndpointsUtil.isAuthorizedUserRequest;

import com.galdalor.buildingblocks.authentication.core.AuthEndpoints;
import com.galdalor.buildingblocks.authentication.core.configuration.ConditionalOnEnableDefaultAuthEndpoint;
import com.galdalor.buildingblocks.jwt.core.authenticaton.JsonWebTokenAuthentication;
import com.galdalor.buildingblocks.jwt.core.token.JsonWebTokenClaimsSet;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller to expose the status endpoint for the authorization service. This endpoint can be used to monitor whether
 * the user is still authorized or not.
 */
@Controller
@ConditionalOnEnableDefaultAuthEndpoint(AuthEndpoints.STATUS)
public final class DefaultStatusController {

    private static final String EXP_CLAIM = "exp";

    /**
     * Default handler for authorization status.
     *
     * @param authentication - the authentication information for the current user
     * @return 200 response with user status, or 401 if the user is not authorized
     */
    @ResponseBody
    @GetMapping(value = "/status", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public ResponseEntity<Map<String, Object>> getStatus(Authentication authentication) {
        // A null, anonymous or unauthenticated caller gets a 401 with no body.
        if (!isAuthorizedUserRequest(authentication)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        Map<String, Object> payload = new HashMap<>();
        // Other authentication types still get 200, but with an empty JSON object.
        if (authentication instanceof JsonWebTokenAuthentication) {
            defineExpiresIn(payload, (JsonWebTokenAuthentication) authentication);
        }
        return ResponseEntity.ok(payload);
    }

    private void defineExpiresIn(Map<String, Object> payload, JsonWebTokenAuthentication authentication) {
        JsonWebTokenClaimsSet details = authentication.getDetails();
        // With no claims set, expires_in is left out instead of failing.
        if (Objects.nonNull(details)) {
            // Assumes the claim holds a Date; any other type fails the cast and throws
            // ClassCastException.
            details.getClaim(EXP_CLAIM)
                .map(Date.class::cast)
                .map(Date::toInstant)
                .ifPresent(expirationTime -> {
                    // Seconds left until the token expires. Negative once it has expired, and
                    // rounded toward the earlier second: 90.7s ahead gives 90, 2.3s past gives -3.
                    Long expiresIn = Duration.between(Instant.now(), expirationTime).getSeconds();
                    payload.put("expires_in", expiresIn);
                });
        }
    }

}
