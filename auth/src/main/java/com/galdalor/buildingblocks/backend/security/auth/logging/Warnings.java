/*
 * Defines warning log events for security setup and mutual TLS client checks, each built once
 * through LogEventBuilder from an id, a message template and a hint.
 */
package com.galdalor.buildingblocks.backend.security.auth.logging;

import com.galdalor.buildingblocks.logging.api.LogEventBuilder;
import com.galdalor.buildingblocks.logging.api.WarnLogEvent;

public class Warnings {

    /**
     * The four events take consecutive ids from this base, 2050 through 2053.
     */
    private static final int BASIC_ID = 2050;

    /**
     * Its two {} placeholders take, in order, the path and the error detail.
     */
    public static final WarnLogEvent SECURITY_PUBLIC_PATHS =
        LogEventBuilder
        .warn(BASIC_ID, "Cannot grant permitAll access, to : {}. Error: {}", "Check logs");

    /**
     * Covers the opposite case to the next event: client validation enabled with no trusted
     * clients listed.
     */
    public static final WarnLogEvent SECURITY_TRUSTED_CLIENT_LIST_MISSING =
        LogEventBuilder
        .warn(BASIC_ID + 1,
            "No trusted clients are configured via backbase.security.mtls.trusted-clients property but the validate "
                + "client flag is enabled.", "Check properties");

    public static final WarnLogEvent SECURITY_TRUSTED_CLIENT_LIST_MISCONFIGURED =
        LogEventBuilder
        .warn(BASIC_ID + 2,
            "Trusted clients are configured via backbase.security.mtls.trusted-clients property but the validate client "
                + "flag is disabled.", "Check properties");

    /**
     * The single {} placeholder takes the user named in the client certificate.
     */
    public static final WarnLogEvent SECURITY_MTLS_CLIENT_UNAUTHORISED =
        LogEventBuilder
        .warn(BASIC_ID + 3,
            "User presented in MTLS client certificate ({}) is not in the trusted client list configured via the "
                + "backbase.security.mtls.trusted-clients property.", "Adjust properties if this user should be "
                + "granted access via MTLS.");

    private Warnings() {
        // static usage of warning log events
    }
}
