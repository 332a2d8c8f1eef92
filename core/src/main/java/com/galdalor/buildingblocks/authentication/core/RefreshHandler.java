package com.galdalor.buildingblocks.authentication.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

/**
 * Hook for custom behaviour after a successful refresh. It receives the response.
 */
public interface RefreshHandler {

  /**
   * Method to invoke on successful refresh.
   *
   * @param request        request.
   * @param response       response.
   * @param authentication authentication.
   */
  void onSuccessfulRefresh(HttpServletRequest request, HttpServletResponse response,
      Authentication authentication);
}
