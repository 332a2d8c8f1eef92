/*
 * Checks how TenantContextProcessor carries a tenant through Camel exchanges. joinContext takes
 * the X-TID header, looks the tenant up and binds it to TenantContext and the MDC key TID.
 * injectContext copies the bound tenant onto an outgoing message, and leaveContext unbinds both.
 * The lookup here knows only "t1". The after-each hook clears TenantContext and MDC, so a tenant
 * left on the thread by one test cannot leak into the next.
 */
package com.galdalor.buildingblocks.multitenancy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galdalor.buildingblocks.presentation.errors.BadRequestException;

import java.util.Optional;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.support.DefaultExchange;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class TenantContextProcessorTest {

    private final Tenant tenant = new Tenant("t1");
    private final TenantContextProcessor processor = new TenantContextProcessor(
        id -> "t1".equals(id) ? Optional.of(tenant) : Optional.empty());
    private final DefaultCamelContext camelContext = new DefaultCamelContext();

    @AfterEach
    void clear() {
        TenantContext.clear();
        MDC.clear();
    }

    @Test
    void joinsInjectsAndLeavesTheTenantOfAnExchange() {
        Exchange incoming = new DefaultExchange(camelContext);
        incoming.getIn().setHeader("X-TID", "t1");
        processor.joinContext(incoming);
        assertEquals(Optional.of(tenant), TenantContext.getTenant());
        assertEquals("t1", MDC.get("TID"));

        Exchange outgoing = new DefaultExchange(camelContext);
        processor.injectContext(outgoing);
        assertEquals("t1", outgoing.getIn().getHeader("X-TID"));
        // While the exchange has no out message, the header goes onto the in message, and
        // injectContext does not create an out message itself; once an out message exists, the
        // header goes there.
        assertFalse(outgoing.hasOut());
        outgoing.getOut().setBody("reply");
        processor.injectContext(outgoing);
        assertEquals("t1", outgoing.getOut().getHeader("X-TID"));

        processor.leaveContext(incoming);
        assertFalse(TenantContext.getTenant().isPresent());
        assertNull(MDC.get("TID"));
    }

    @Test
    void rejectsAnUnknownTenantAndSendsNoneWhenNoneIsBound() {
        Exchange incoming = new DefaultExchange(camelContext);
        incoming.getIn().setHeader("X-TID", "unknown");
        // An id the lookup does not know is rejected with BadRequestException and leaves no tenant
        // bound. With nothing bound, injectContext adds no header at all.
        assertThrows(BadRequestException.class, () -> processor.joinContext(incoming));
        assertFalse(TenantContext.getTenant().isPresent());

        Exchange outgoing = new DefaultExchange(camelContext);
        processor.injectContext(outgoing);
        assertNull(outgoing.getIn().getHeader("X-TID"));
    }
}
