package com.galdalor.buildingblocks.backend.communication.event.proxy;

/**
 * Proxy to request data from a target service.
 * 
 * <p>
 * The proxy sends directly to the internal Camel Framework route.
 * </p>
 *
 * @deprecated
 */
@Deprecated
public interface RequestProxy {

    /**
     * Send request message direct route name
     */
    String DIRECT_PRODUCE_NAME = "direct:request";

    /**
     * Send request message.
     * 
     * @param request the Event to request.
     * @return the {@link RequestProxyWrapper} of the response.
     */
    RequestProxyWrapper sendRequest(RequestProxyWrapper request);
}
