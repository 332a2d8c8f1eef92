package com.galdalor.buildingblocks.jwt.core.token;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * The claims of a verified JSON Web Token. Registered time claims such as {@code exp} are held as
 * {@link java.util.Date}.
 */
public class JsonWebTokenClaimsSet {

    private final Map<String, Object> claims;

    public JsonWebTokenClaimsSet(Map<String, Object> claims) {
        this.claims = Collections.unmodifiableMap(claims);
    }

    /**
     * Gets a claim by name.
     *
     * @param name the claim name, e.g. "exp"
     * @return the claim value, empty when the token does not hold the claim
     */
    public Optional<Object> getClaim(String name) {
        return Optional.ofNullable(claims.get(name));
    }

}
