/*
 * Static helpers for the default auth endpoints: reading the transport claim from a JWT
 * authentication, building a cookie that clears the authorization cookie, and deciding whether a
 * request comes from an authenticated, non-anonymous user.
 */
package com.galdalor.buildingblocks.auth.externaljwt.service.starter.controller.util;

import com.galdalor.buildingblocks.jwt.core.authenticaton.JsonWebTokenAuthentication;
import com.galdalor.buildingblocks.jwt.core.token.JsonWebTokenClaimsSet;

import java.util.Optional;

import javax.servlet.http.Cookie;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;

public final class DefaultEndpointsUtil {

    private DefaultEndpointsUtil() {
    }

    public static Optional<String> getInitAuthTransportMethod(Authentication authentication) {

        // A null authentication also lands here, because instanceof is false for null.
        if (!(authentication instanceof JsonWebTokenAuthentication)) {
            return Optional.empty();
        }

        JsonWebTokenAuthentication jsonWebTokenAuthentication = (JsonWebTokenAuthentication) authentication;

        JsonWebTokenClaimsSet details = jsonWebTokenAuthentication.getDetails();
        if (details == null) {
            return Optional.empty();
        }

        return details.getClaim("trans").map(Object::toString);
    }

    public static Cookie expiredAuthorizationCookie(String authorizationCookieName) {
        final Cookie cookie = new Cookie(authorizationCookieName, "");
        cookie.setHttpOnly(true);
        // Max age zero makes the browser drop the cookie at once; the root path should match the
        // original cookie's path so the deletion applies to it.
        cookie.setMaxAge(0);
        cookie.setPath("/");
        return cookie;
    }

    public static boolean isAuthorizedUserRequest(Authentication authentication) {
        // Anonymous tokens are excluded explicitly because Spring's anonymous token reports itself
        // as authenticated.
        return authentication != null && !(authentication instanceof AnonymousAuthenticationToken)
            && authentication.isAuthenticated();
    }

}
