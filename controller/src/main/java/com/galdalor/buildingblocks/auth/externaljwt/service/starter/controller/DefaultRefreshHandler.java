/*
 * Implements the refresh callback as a no-op, so a successful refresh leaves the request, response
 * and authentication untouched.
 */
package com.galdalor.buildingblocks.auth.externaljwt.service.starter.controller;

import com.galdalor.buildingblocks.authentication.core.RefreshHandler;
import com.galdalor.buildingblocks.jwt.external.ExternalJwtProducer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

public class DefaultRefreshHandler implements RefreshHandler {

    private final ExternalJwtProducer tokenProducer;

    /**
     * The producer is kept in a final field set once here; a null argument is stored as is.
     */
    public DefaultRefreshHandler(ExternalJwtProducer tokenProducer) {
        this.tokenProducer = tokenProducer;
    }

    @Override
    public void onSuccessfulRefresh(HttpServletRequest request, HttpServletResponse response,
        Authentication authentication) {
        // no op
    }
}
