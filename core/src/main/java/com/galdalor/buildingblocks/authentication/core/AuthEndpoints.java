package com.galdalor.buildingblocks.authentication.core;

import java.util.Enumeration;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * List of default endpoints for authentication service.
 */
public enum AuthEndpoints {

  LOGIN("/login"),
  LOGOUT("/logout"),
  STATUS("/status"),
  REFRESH("/refresh");

  public static final String AUTH_SERVICE_NAME = "auth";

  private String path;

  /**
   * Constructor.
   *
   * @param path request path like /login or /refresh.
   */
  AuthEndpoints(String path) {
    this.path = path;
  }

  public String getPath() {
    return this.path;
  }

  /**
   * Gets request path with considering NestedContext and HTTP Headers.
   */
  public static String getRequestPath(HttpServletRequest request) {
    // Example: context "/svc", URI "/svc/login" and prefix "/gw" give "/gw/auth/login". Prefix
    // "/gw/auth" gives "/gw/auth/login". With no prefix the result is "/login".
    String contextPath = request.getContextPath();
    Optional<String> forwardedPrefix = getXForwardedPrefix(request);

    String requestUri = request.getRequestURI();
    // Strips the context path only when it is non-blank and actually starts the URI.
    if (StringUtils.hasText(contextPath) && requestUri.startsWith(contextPath)) {
      requestUri = requestUri.substring(contextPath.length());
    }

    // add `/auth` in the front if prefix does not contain it.
    if (forwardedPrefix.isPresent() && !forwardedPrefix.get().endsWith(AUTH_SERVICE_NAME)) {
      requestUri = "/" + AUTH_SERVICE_NAME + requestUri;
    }

    if (forwardedPrefix.isPresent()) {
      requestUri = forwardedPrefix.get() + requestUri;
    }

    return requestUri;
  }

  /**
   * Gets X-FORWARDED-PREFIX header value (can be found from gateway).
   */
  private static Optional<String> getXForwardedPrefix(HttpServletRequest request) {
    Enumeration<String> names = request.getHeaderNames();
    while (names.hasMoreElements()) {
      String name = names.nextElement();
      // Header names are compared case-insensitively, and the first matching header wins.
      if ("X-Forwarded-Prefix".equalsIgnoreCase(name)) {
        return Optional.of(request.getHeader(name));
      }
    }
    return Optional.empty();
  }

}
