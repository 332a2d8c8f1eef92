package com.galdalor.buildingblocks.backend.communication.event.proxy;

import com.galdalor.buildingblocks.backend.internalrequest.InternalRequest;

/**
 * Deprecated contract for sending events; the constant names a synchronous, same-context Camel
 * direct endpoint.
 */
@Deprecated
public interface EventProxy {
	/**
	 * The static String Endpoint Name for Apache Camel Producer
	 */
	String DIRECT_PRODUCE_NAME =  "direct:emitEvent";

	/**
	 * Sends an event.
	 *
	 * @param request the underlying request.
	 */
	void emitEvent(final InternalRequest<?> request);
}
