/*
 * Carries the tenant across Camel exchanges through the X-TID header. On the receiving side,
 * joinContext reads the header, resolves it through the TenantProvider, and binds the tenant to
 * TenantContext and to the logging MDC. leaveContext must follow to clear both again. On the
 * sending side, injectContext copies the bound tenant's id onto the exchange's in message and, if
 * one exists, its out message.
 */
package com.galdalor.buildingblocks.multitenancy;

import com.galdalor.buildingblocks.backend.communication.context.EventExchangeContextProcessor;
import com.galdalor.buildingblocks.backend.communication.context.RequestExchangeContextProcessor;
import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.buildingblocks.presentation.errors.BadRequestException;

import java.util.Optional;

import org.apache.camel.Exchange;
import org.slf4j.MDC;

/**
 * Reads the {@link Tenant} identifier from the Camel message headers and binds the tenant to the
 * {@link TenantContext}; writes the current tenant's identifier into outgoing messages.
 */
public class TenantContextProcessor implements EventExchangeContextProcessor, RequestExchangeContextProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(TenantContextProcessor.class);
    /**
     * Header name shared by injectContext and joinContext, so sender and receiver must agree on
     * it.
     */
    private static final String TID_HEADER_NAME = "X-TID";
    /**
     * MDC key under which the tenant id appears in log lines; put in internalJoinContext and
     * removed in leaveContext.
     */
    private static final String MDC_TID = "TID";

    /**
     * Used to transform Tenant Identifiers to {@link Tenant} objects.
     */
    private TenantProvider tenantProvider;

    public TenantContextProcessor(TenantProvider tenantProvider) {
        this.tenantProvider = tenantProvider;
    }

    @Override
    public void injectContext(Exchange exchange) {
        LOG.debug("injectContext {}", TenantContext.getTenant());
        // With no tenant bound, the exchange goes out without the header and only a warning is
        // logged; no exception is thrown here.
        if (TenantContext.getTenant().isPresent()) {
            internalInjectContext(TenantContext.getTenant().get(), exchange);
        } else {
            LOG.warn(MultiTenancyLogEvents.WARN_TENANT_NOT_SET);
        }
    }

    @Override
    public void joinContext(Exchange exchange) {
        // A missing header yields null, which is handed to the provider unchanged.
        String tenantId = exchange.getIn().getHeader(TID_HEADER_NAME, String.class);
        LOG.debug("joinContext {}", tenantId);
        Optional<Tenant> tenant = tenantProvider.findTenantById(tenantId);
        if (tenant.isPresent()) {
            internalJoinContext(tenant.get());
        } else {
            LOG.warn(MultiTenancyLogEvents.WARN_TENANT_NOT_FOUND, this, tenantProvider);
            // An unresolvable tenant ends the exchange as a bad request instead of letting it run
            // without a tenant.
            throw new BadRequestException("Could not identify Tenant using TenantContextProcessor");
        }
    }

    @Override
    public void leaveContext(Exchange exchange) {
        LOG.debug("leaveContext {}", TenantContext.getTenant());
        // Both the context and the MDC key are cleared so the tenant does not stay bound after
        // this exchange is done.
        TenantContext.clear();
        MDC.remove(MDC_TID);
    }

    @Override
    public void completeContext(Exchange exchange) {
        // do nothing
    }

    @Override
    public void log(Exchange exchange, String callee) {
        // do nothing
    }

    protected void internalJoinContext(Tenant tenant) {
        LOG.debug("setContext {}", tenant);
        TenantContext.setTenant(tenant);
        MDC.put(MDC_TID, tenant.getId());
    }

    protected void internalInjectContext(Tenant t, Exchange exchange) {
        exchange.getIn().setHeader(TID_HEADER_NAME, t.getId());
        // Checking hasOut first avoids getOut creating an empty out message just to carry the
        // header.
        if (exchange.hasOut()) {
            exchange.getOut().setHeader(TID_HEADER_NAME, t.getId());
        }
    }
}
