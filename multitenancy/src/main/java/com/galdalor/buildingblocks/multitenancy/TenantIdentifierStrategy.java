package com.galdalor.buildingblocks.multitenancy;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * Identifies the tenant a request is made for.
 */
public interface TenantIdentifierStrategy {

    Optional<String> identifyTenant(HttpServletRequest httpRequest);
}
