package com.galdalor.buildingblocks.authentication.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

/**
 * Hook for custom behaviour after a successful login or logout. Both methods receive the response,
 * so an implementation can write to it.
 */
public interface AuthenticationHandler {

  /**
   * Custom Success Handler.
   *
   * @param request        request.
   * @param response       response.
   * @param authentication authentication.
   */
  void onSuccessfulLogin(HttpServletRequest request, HttpServletResponse response,
      Authentication authentication);

  /**
   * Custom Logout Handler.
   *
   * @param request        request.
   * @param response       response.
   * @param authentication authentication.
   */
  void onSuccessfulLogout(HttpServletRequest request, HttpServletResponse response,
      Authentication authentication);
}
