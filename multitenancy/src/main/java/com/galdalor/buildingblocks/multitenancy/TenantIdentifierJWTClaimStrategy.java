/*
 * Reads the tenant identifier from the tenant-id claim of the JWT held in the current Spring
 * Security authentication, as one of the available tenant identification strategies.
 */
package com.galdalor.buildingblocks.multitenancy;

import com.galdalor.buildingblocks.jwt.core.token.JsonWebTokenClaimsSetUtils;
import com.galdalor.buildingblocks.jwt.internal.token.InternalJwtClaimsSet;
import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.context.SecurityContextHolder;

public class TenantIdentifierJWTClaimStrategy implements TenantIdentifierStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(TenantIdentifierJWTClaimStrategy.class);

    @Override
    public Optional<String> identifyTenant(HttpServletRequest httpRequest) {
        // The request argument is unused; the identifier comes from SecurityContextHolder, so
        // authentication must already be populated on the calling thread.
        Optional<String> tenantId = JsonWebTokenClaimsSetUtils.getClaim(
            SecurityContextHolder.getContext().getAuthentication(), InternalJwtClaimsSet::getTenantId);
        LOG.debug("Found tenant identifier {}", tenantId);
        return tenantId;
    }

    @Override
    public String toString() {
        // The claim label is a fixed literal, so this text identifies the strategy in the
        // tenant-not-found warning.
        return String.format("TenantIdentifierJWTClaimStrategy[\"%s\"]", "tid");
    }
}
