package com.galdalor.buildingblocks.backend.communication.context;

import org.apache.camel.Exchange;

/**
 * 
 * Processor that inject and extract security context information from exchanges.
 *
 * @deprecated
 */
@Deprecated
public interface ExchangeContextProcessor {

    /**
     * Inject thread-local web security context information in the exchange message.
     * 
     * @param exchange the work in progress message exchange.
     */
    void injectContext(Exchange exchange);

    /**
     * Join thread locale web security context and thread security context.
     * 
     * @param exchange the work in progress message exchange.
     */
    void joinContext(Exchange exchange);

    /**
     * Leave thread locale web security context and thread security context.
     * 
     * @param exchange the work in progress message exchange.
     */
    void leaveContext(Exchange exchange);

    /**
     * Completes the context of the exchange.
     * 
     * @param exchange the work in progress message exchange.
     */
    void completeContext(Exchange exchange);

    /**
     * Helper method to log useful debugging info in the exchange.
     * 
     * @param exchange the work in progress message exchange.
     * @param message debug message.
     */
    void log(Exchange exchange, String message);

    /**
     * Respective method names defined at {@link ExchangeContextProcessor}
     */
    final class Methods {
        /**
         * Each value must equal the name of the matching method declared above, so renaming a
         * method means updating its constant too.
         */
        public static final String METHOD_INJECT_CONTEXT = "injectContext";

        public static final String METHOD_JOIN_CONTEXT = "joinContext";

        public static final String METHOD_LEAVE_CONTEXT = "leaveContext";

        public static final String METHOD_COMPLETE_CONTEXT = "completeContext";

        /**
         * This is the bare method name "log", without the Context suffix the other names carry.
         */
        public static final String METHOD_LOG_CONTEXT = "log";

        private Methods() {
            // Throwing here also blocks creation through reflection, which the private modifier
            // alone does not prevent.
            throw new AssertionError("static utility class");
        }
    }

}
