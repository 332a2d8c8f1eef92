package com.galdalor.buildingblocks.registry.client.config.loadbalancer;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.buildingblocks.registry.client.logging.Warnings;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.support.HttpRequestWrapper;
import org.springframework.util.StringUtils;

/**
 * Load-balanced request whose URI carries the chosen instance's context path before its own path.
 * Without a context path, or with the root one "/", the URI is left unchanged; a URI that cannot be built keeps
 * the original.
 */
public class ContextPathHttpRequestWrapper extends HttpRequestWrapper {

    private static final Logger logger = LoggerFactory.getLogger(ContextPathHttpRequestWrapper.class);

    private final String contextPath;

    public ContextPathHttpRequestWrapper(HttpRequest request, String contextPath) {
        super(request);
        this.contextPath = contextPath;
    }

    @Override
    public URI getURI() {
        URI uri = super.getURI();
        if (!StringUtils.hasLength(contextPath) || "/".equals(contextPath)) {
            return uri;
        }
        // Raw parts keep the request's own encoding, e.g. "http://host:8090/a?q=%26" with "/svc" gives
        // "http://host:8090/svc/a?q=%26".
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        try {
            return new URI(uri.getScheme() + "://" + uri.getRawAuthority() + contextPath + uri.getRawPath() + query);
        } catch (URISyntaxException e) {
            logger.warn(Warnings.CANNOT_BUILD_LOAD_BALANCED_URI, contextPath);
            return uri;
        }
    }
}
