/*
 * Checks that TenantIdentifierJWTClaimStrategy takes the tenant id from the tid claim of the
 * JsonWebTokenAuthentication in Spring Security's context. The request passed in is always empty,
 * so the id cannot come from it. Clearing the security context after each test keeps one test's
 * authentication off the thread for the next.
 */
package com.galdalor.buildingblocks.multitenancy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galdalor.buildingblocks.jwt.core.authenticaton.JsonWebTokenAuthentication;
import com.galdalor.buildingblocks.jwt.internal.token.InternalJwtClaimsSet;

import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

class TenantIdentifierJWTClaimStrategyTest {

    private final TenantIdentifierJWTClaimStrategy strategy = new TenantIdentifierJWTClaimStrategy();

    @AfterEach
    void clear() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void givesTheTidClaimOfTheCurrentJsonWebTokenAuthentication() {
        SecurityContextHolder.getContext().setAuthentication(
            new JsonWebTokenAuthentication(new InternalJwtClaimsSet(Map.of("sub", "user", "tid", "t1"))));
        assertEquals(Optional.of("t1"), strategy.identifyTenant(new MockHttpServletRequest()));
    }

    @Test
    void givesNoneWithoutTidClaimOrJsonWebTokenAuthentication() {
        // There are three cases: no authentication at all, a token without a tid claim, and an
        // authentication of another type. Each gives an empty result rather than an exception.
        assertEquals(Optional.empty(), strategy.identifyTenant(new MockHttpServletRequest()));
        SecurityContextHolder.getContext().setAuthentication(
            new JsonWebTokenAuthentication(new InternalJwtClaimsSet(Map.of("sub", "user"))));
        assertEquals(Optional.empty(), strategy.identifyTenant(new MockHttpServletRequest()));
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("user", "pw"));
        assertEquals(Optional.empty(), strategy.identifyTenant(new MockHttpServletRequest()));
    }
}
