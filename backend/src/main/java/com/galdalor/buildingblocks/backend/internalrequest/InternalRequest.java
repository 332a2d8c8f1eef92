package com.galdalor.buildingblocks.backend.internalrequest;

/**
 * A request passed inside the service, named by the deprecated event proxy.
 *
 * @param <T> the request payload type
 * @deprecated
 */
@Deprecated
public class InternalRequest<T> {
}
