/*
 * An authentication result with a level and a message; JSON is deserialized into
 * DefaultAuthStatus.
 */
package com.galdalor.buildingblocks.backend.security.auth;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(as = DefaultAuthStatus.class)
public interface AuthStatus {

	AuthLevel getAuthLevel();

	String getMessage();
}
