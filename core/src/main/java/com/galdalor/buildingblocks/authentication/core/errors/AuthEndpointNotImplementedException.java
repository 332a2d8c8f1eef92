package com.galdalor.buildingblocks.authentication.core.errors;

/**
 * Thrown at startup when one of the default auth paths has no handler.
 */
public class AuthEndpointNotImplementedException extends RuntimeException {

  public AuthEndpointNotImplementedException(String message) {
    super(message);
  }

}
