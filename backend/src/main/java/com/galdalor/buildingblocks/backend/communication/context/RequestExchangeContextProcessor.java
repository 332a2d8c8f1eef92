package com.galdalor.buildingblocks.backend.communication.context;

/**
 * Processor that inject and extract security context information from messages.
 *
 * @deprecated
 */
@Deprecated
public interface RequestExchangeContextProcessor extends ExchangeContextProcessor {

}
