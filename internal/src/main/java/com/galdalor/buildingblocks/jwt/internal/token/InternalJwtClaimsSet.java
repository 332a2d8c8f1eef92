package com.galdalor.buildingblocks.jwt.internal.token;

import com.galdalor.buildingblocks.jwt.core.token.JsonWebTokenClaimsSet;

import java.util.Map;
import java.util.Optional;

/**
 * The claims of the internal token.
 */
public class InternalJwtClaimsSet extends JsonWebTokenClaimsSet {

    private static final String TENANT_ID_CLAIM = "tid";

    public InternalJwtClaimsSet(Map<String, Object> claims) {
        super(claims);
    }

    /**
     * Gets the tenant identifier.
     *
     * @return the "tid" claim, empty when the token has none
     */
    public Optional<String> getTenantId() {
        return getClaim(TENANT_ID_CLAIM).map(Object::toString);
    }

}
