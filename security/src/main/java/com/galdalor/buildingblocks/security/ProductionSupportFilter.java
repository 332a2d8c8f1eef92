/*
 * Rewrites requests whose path begins with /production-support so that later filters and servlets
 * see them as requests to the configured actuator base path. shouldNotFilter picks the requests to
 * rewrite. doFilterInternal wraps each of those requests, logs a warning and passes the wrapper
 * down the chain. The wrapper's URI, URL and servlet path all swap the prefix for
 * webEndpointProperties.getBasePath(), and getRequestURL builds on getRequestURI so the two agree.
 */
package com.galdalor.buildingblocks.security;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointProperties;
import org.springframework.web.filter.OncePerRequestFilter;

class ProductionSupportFilter extends OncePerRequestFilter {

    /**
     * Both the prefix check in shouldNotFilter and the fixed-length cut in the wrapper use this
     * value, so they change together.
     */
    private static final String PRODUCTION_SUPPORT_PATH = "/production-support";

    /**
     * The base path is read on each call rather than copied, so every rewrite uses its current
     * value.
     */
    private WebEndpointProperties webEndpointProperties;



    public ProductionSupportFilter(WebEndpointProperties webEndpointProperties) {
        this.webEndpointProperties = webEndpointProperties;
    }

    private static final Logger log = LoggerFactory.getLogger(ProductionSupportFilter.class);

    /**
     * Skips filtering when the actuator base path already starts with /production-support,
     * or when the request path does not start with /production-support.
     * @param request
     * @return
     * @throws ServletException
     */
    @Override
    protected boolean shouldNotFilter(final HttpServletRequest request) throws ServletException {
        // Nothing to forward when the actuator base path already is the production-support path
        if (webEndpointProperties.getBasePath().startsWith(PRODUCTION_SUPPORT_PATH)) {
            return true;
        }
        // Servlet path and path info are joined because, depending on the servlet mapping, the
        // prefix may fall in either part.
        StringBuffer pathBuffer = new StringBuffer();
        pathBuffer.append(request.getServletPath());
        if (request.getPathInfo() != null) {
            pathBuffer.append(request.getPathInfo());
        }
        return !pathBuffer.toString().startsWith(PRODUCTION_SUPPORT_PATH);
    }

    /**
     * This only runs for requests that passed shouldNotFilter, whose joined path starts with the
     * prefix. For example, with base path /actuator, servlet path /production-support/health
     * becomes /actuator/health.
     */
    @Override
    protected void doFilterInternal(
        final HttpServletRequest request,
        final HttpServletResponse response,
        final FilterChain filterChain)
        throws ServletException, IOException {

        final HttpServletRequestWrapper wrapper = new HttpServletRequestWrapper(request) {
            @Override
            public StringBuffer getRequestURL() {
                try {
                    final URL originalUrl = new URL(getHttpServletRequest().getRequestURL().toString());
                    final StringBuffer newUrl = new StringBuffer();
                    final String scheme = originalUrl.getProtocol();
                    newUrl.append(scheme);
                    newUrl.append("://");
                    newUrl.append(originalUrl.getHost());
                    int port = originalUrl.getPort();
                    // When the URL has no explicit port, getPort gives -1.
                    if (port < 0) {
                        port = originalUrl.getDefaultPort(); // No explicit port: use the scheme's default
                    }
                    // The port is written only when it differs from the scheme's default: http on
                    // 8080 gives host:8080, while https on 443 gives the bare host. For any other
                    // scheme, no port is written.
                    if ((scheme.equals("http") && port != 80) || (scheme.equals("https") && port != 443)) {
                        newUrl.append(':');
                        newUrl.append(port);
                    }
                    // The path comes from the rewritten URI, so the URL and the URI show the same
                    // target.
                    newUrl.append(this.getRequestURI());
                    return newUrl;
                } catch (final MalformedURLException e) {
                    // If the URL cannot be parsed, the original, unrewritten URL is returned.
                    log.warn("Cannot forward", e);
                    return getHttpServletRequest().getRequestURL();
                }
            }

            @Override
            public String getRequestURI() {
                final String contextPath = getHttpServletRequest().getContextPath();
                final String originalRequestUri = getHttpServletRequest().getRequestURI();
                final String servletPath;

                // The context path is removed before the prefix is cut and added back afterwards.
                // With context /app, URI /app/production-support/info becomes /app/actuator/info.
                if (originalRequestUri.startsWith(contextPath)) {
                    servletPath = originalRequestUri.substring(contextPath.length());
                } else {
                    servletPath = originalRequestUri;
                }
                return contextPath + webEndpointProperties.getBasePath()
                    + servletPath.substring(PRODUCTION_SUPPORT_PATH.length());
            }

            private HttpServletRequest getHttpServletRequest() {
                return (HttpServletRequest) super.getRequest();
            }

            @Override
            public String getServletPath() {
                StringBuffer pathBuffer = new StringBuffer();
                pathBuffer.append(getHttpServletRequest().getServletPath());

                if (getHttpServletRequest().getPathInfo() != null) {
                    pathBuffer.append(getHttpServletRequest().getPathInfo());
                }
                // The path info is folded into the servlet path here, which is why getPathInfo
                // returns null.
                return webEndpointProperties.getBasePath() + pathBuffer.substring(PRODUCTION_SUPPORT_PATH.length());
            }

            @Override
            public String getPathInfo() {
                // The path info is part of the servlet path above.
                return null;
            }
        };
        // The original and rewritten servlet paths are logged once for every forwarded request.
        log.warn(
            "Forwarding '{}' request to '{}' as configured with management.endpoints.web.base-path in this service. This forward will be removed in the future, please update the calling service to use the configured actuator base path.",
            request.getServletPath(),
            wrapper.getServletPath());
        // Only the request is wrapped. The response goes down the chain unchanged.
        filterChain.doFilter(wrapper, response);
    }

}
