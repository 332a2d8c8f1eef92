package com.galdalor.buildingblocks.backend.communication.event;

/**
 * An event within its envelope, named by the deprecated enveloped event proxy.
 *
 * @param <T> the event type
 * @deprecated
 */
@Deprecated
public class EnvelopedEvent<T> {
}
