package com.galdalor.buildingblocks.jwt.external;

/**
 * Produces the external token handed to clients. Held by the default refresh handler, which calls
 * none of its members.
 */
public interface ExternalJwtProducer {
}
