package com.galdalor.buildingblocks.authentication.core.filter;

import com.galdalor.buildingblocks.jwt.core.authenticaton.JsonWebTokenAuthentication;
import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;
import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumerProperties;
import com.galdalor.buildingblocks.jwt.internal.logging.Errors;
import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Authenticates a request by the internal token in the configured header. A request without the
 * header, or whose token cannot be loaded, goes on unauthenticated.
 */
public class AuthInternalJwtConsumerFilter extends OncePerRequestFilter {

  private static final Logger LOGGER = LoggerFactory.getLogger(AuthInternalJwtConsumerFilter.class);

  private static final String BEARER_PREFIX = "Bearer ";

  private final InternalJwtConsumer tokenConsumer;

  private final InternalJwtConsumerProperties tokenProperties;

  /**
   * Constructor.
   *
   * @param servletContext  servlet context.
   * @param unused          not read by this filter; the auth configuration passes an empty list.
   * @param tokenConsumer   parses and verifies the internal token.
   * @param tokenProperties names the header the token comes in.
   */
  public AuthInternalJwtConsumerFilter(ServletContext servletContext, List<?> unused,
      InternalJwtConsumer tokenConsumer, InternalJwtConsumerProperties tokenProperties) {
    setServletContext(servletContext);
    this.tokenConsumer = tokenConsumer;
    this.tokenProperties = tokenProperties;
  }

  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
      FilterChain filterChain) throws ServletException, IOException {
    String headerName = tokenProperties.getHeaderName();
    String token = request.getHeader(headerName);
    if (token != null) {
      if (token.startsWith(BEARER_PREFIX)) {
        token = token.substring(BEARER_PREFIX.length());
      }
      try {
        SecurityContextHolder.getContext()
            .setAuthentication(new JsonWebTokenAuthentication(tokenConsumer.parseToken(token)));
      } catch (AuthenticationException e) {
        LOGGER.error(Errors.CANNOT_LOAD_INTERNAL_JWT, new Object[]{headerName}, e);
      }
    }
    filterChain.doFilter(request, response);
  }

}
