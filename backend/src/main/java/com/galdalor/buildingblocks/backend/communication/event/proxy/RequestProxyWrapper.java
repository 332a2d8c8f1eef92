package com.galdalor.buildingblocks.backend.communication.event.proxy;

/**
 * A request or its response as the deprecated {@link RequestProxy} sends them.
 *
 * @deprecated
 */
@Deprecated
public class RequestProxyWrapper {
}
