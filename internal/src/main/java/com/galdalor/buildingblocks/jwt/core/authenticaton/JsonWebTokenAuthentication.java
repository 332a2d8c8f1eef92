package com.galdalor.buildingblocks.jwt.core.authenticaton;

import com.galdalor.buildingblocks.jwt.core.token.JsonWebTokenClaimsSet;

import java.util.Collections;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * An authenticated caller whose token was verified. Its details are the token's claims and its
 * principal is the {@code sub} claim.
 */
public class JsonWebTokenAuthentication extends AbstractAuthenticationToken {

    private static final String SUBJECT_CLAIM = "sub";

    private final JsonWebTokenClaimsSet claimsSet;

    public JsonWebTokenAuthentication(JsonWebTokenClaimsSet claimsSet) {
        super(Collections.emptyList());
        this.claimsSet = claimsSet;
        setAuthenticated(true);
    }

    @Override
    public JsonWebTokenClaimsSet getDetails() {
        return claimsSet;
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return claimsSet.getClaim(SUBJECT_CLAIM).orElse(null);
    }

}
