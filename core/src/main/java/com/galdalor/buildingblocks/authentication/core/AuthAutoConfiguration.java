/*
 * Checks at startup that the application maps a handler for each of the four default auth paths
 * (login, logout, status, refresh), and stops bean initialisation if one is missing. The
 * constructor takes the Spring MVC handler mapping. Once injection is done,
 * checkForExpectedEndpoints checks each endpoint in turn by scanning every registered mapping's
 * URL patterns for the endpoint's path. The first path with no match throws
 * AuthEndpointNotImplementedException, so the endpoints after it are not checked.
 */
package com.galdalor.buildingblocks.authentication.core;

import com.galdalor.buildingblocks.authentication.core.errors.AuthEndpointNotImplementedException;

import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
@EnableWebSecurity
public class AuthAutoConfiguration {

  private RequestMappingHandlerMapping handlerMapping;

  /**
   * Autoconfiguration.
   *
   * @param handlerMapping Requests Mapping.
   */
  @Autowired
  public AuthAutoConfiguration(RequestMappingHandlerMapping handlerMapping) {
    this.handlerMapping = handlerMapping;

  }

  /**
   * Check for default Auth endpoints.
   */
  @PostConstruct
  public void checkForExpectedEndpoints() {

    //if handlerMapping is null everything is disabled
    if (handlerMapping == null) {
      return;
    }
    // check default login endpoint implementation
    checkIsEndpointImplemented(AuthEndpoints.LOGIN, handlerMapping);
    // check default logout endpoint implementation
    checkIsEndpointImplemented(AuthEndpoints.LOGOUT, handlerMapping);
    // check default status endpoint  implementation
    checkIsEndpointImplemented(AuthEndpoints.STATUS, handlerMapping);
    // check default refresh endpoint  implementation
    checkIsEndpointImplemented(AuthEndpoints.REFRESH, handlerMapping);

  }

  private void checkIsEndpointImplemented(AuthEndpoints endpoint,
      RequestMappingHandlerMapping handlerMapping) {
    if (!isEndpointPatternMapped(handlerMapping, endpoint.getPath())) {
      // The exception leaves @PostConstruct, which fails creation of this bean and so the
      // application context.
      throw new AuthEndpointNotImplementedException(
          String.format("Endpoint with path '%s' is not implemented!", endpoint.getPath()));
    }
  }

  /**
   * Returns true as soon as any registered handler method lists the path among its patterns; a
   * controller mapped to several paths counts once for each of them.
   */
  private boolean isEndpointPatternMapped(RequestMappingHandlerMapping handlerMapping,
      String urlPattern) {
    Set<RequestMappingInfo> requestMappingInfos = handlerMapping.getHandlerMethods().keySet();
    for (RequestMappingInfo requestMappingInfo : requestMappingInfos) {
      Set<String> patterns = requestMappingInfo.getPatternsCondition().getPatterns();
      if (isPatternMatched(patterns, urlPattern)) {
        return true;
      }
    }
    return false;
  }

  private boolean isPatternMatched(Set<String> patterns, String expected) {
    for (String pattern : patterns) {
      if (expected.equals(pattern)) {
        return true;
      }
    }
    return false;
  }

}
