/*
 * Declares how to get an optional internal JWT claim set from the current authentication and HTTP
 * request, and fixes the names of two user context claim keys.
 */
package com.galdalor.buildingblocks.jwt.internal;

import com.galdalor.buildingblocks.jwt.internal.token.InternalJwtClaimsSet;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;

@Deprecated
public interface UserContextClaimSets {

    /**
     * Claim key names for user context values.
     */
    String USER_CONTEXT_SERVICE_AGREEMENT_TOKEN_KEY = "said";
    String USER_CONTEXT_LEGAL_ENTITY_TOKEN_KEY = "leid";

    Optional<InternalJwtClaimsSet> claimSet(final Authentication authentication, final HttpServletRequest request);

}
