package com.galdalor.buildingblocks.backend.communication.event.proxy;

import com.galdalor.buildingblocks.backend.communication.event.EnvelopedEvent;

/**
 * Proxy to emit events within an {@link EnvelopedEvent}.
 * 
 * <p>
 * The proxy sends directly to the internal Camel Framework route.
 * </p>
 * 
 * <p>
 * Emit event method <code>emitEvent(EnvelopedEvent<?> event)</code> allows you to send any
 * EnvelopedEvent as an EnvelopedEvent<?>.
 * </p>
 *
 * @deprecated
 */
@Deprecated
public interface EnvelopedEventProxy {

    /**
     * Direct producer route name
     */
    String DIRECT_PRODUCE_NAME = "direct:emitEvent";

    /**
     * Emits the given event.
     * 
     * @param event the Event to be emitted.
     */
    void emitEvent(EnvelopedEvent<?> event);
}
