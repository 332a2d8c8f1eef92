/*
 * Reads auth status JSON through the AuthStatus interface and checks that Jackson builds a
 * DefaultAuthStatus carrying the level and message.
 */
package com.galdalor.buildingblocks.backend.security.auth;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

class AuthStatusTest {

    @Test
    void jsonReadsAsDefaultAuthStatus() throws Exception {
        AuthStatus status = new ObjectMapper()
            .readValue("{\"authLevel\":\"STEP_UP\",\"message\":\"step up\"}", AuthStatus.class);
        assertThat(status).isInstanceOf(DefaultAuthStatus.class);
        assertThat(status.getAuthLevel()).isEqualTo(AuthLevel.STEP_UP);
        assertThat(status.getMessage()).isEqualTo("step up");
        // AuthLevel's string form differs from its constant name: STEP_UP prints as
        // bb-auth-stepup.
        assertThat(status.getAuthLevel()).hasToString("bb-auth-stepup");
    }
}
