package com.galdalor.buildingblocks.jwt.core.token;

import com.galdalor.buildingblocks.jwt.internal.token.InternalJwtClaimsSet;

import java.util.Optional;
import java.util.function.Function;

import org.springframework.security.core.Authentication;

public final class JsonWebTokenClaimsSetUtils {

    private JsonWebTokenClaimsSetUtils() {
    }

    /**
     * Reads a claim of the internal token the authentication carries.
     *
     * @param authentication the current authentication, may be null
     * @param claim          reads the claim from the internal claims set, e.g. InternalJwtClaimsSet::getTenantId
     * @return the claim, empty unless the authentication's details are an internal claims set holding it
     */
    public static <T> Optional<T> getClaim(Authentication authentication,
        Function<InternalJwtClaimsSet, Optional<T>> claim) {
        return Optional.ofNullable(authentication)
            .map(Authentication::getDetails)
            .filter(InternalJwtClaimsSet.class::isInstance)
            .map(InternalJwtClaimsSet.class::cast)
            .flatMap(claim);
    }

}
