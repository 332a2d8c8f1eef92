/*
 * Starts a minimal auto-configured Spring Boot application with no web server and checks that
 * ApplicationContextUtil returns that same context while it runs. It also checks the id suffix of
 * the public-paths security warning.
 */
package com.galdalor.buildingblocks.backend.security.auth.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.buildingblocks.backend.security.auth.logging.Warnings;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

class ApplicationContextUtilTest {

    @Configuration
    @EnableAutoConfiguration
    static class App {
    }

    @Test
    void givesTheRunningContextOfAnAppUsingThePart() {
        // WebApplicationType.NONE keeps the run from starting an embedded server.
        // Try-with-resources closes the context once the assertion is done.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class)
            .web(WebApplicationType.NONE).run()) {
            assertThat(ApplicationContextUtil.getContext()).isSameAs(context);
        }
        assertThat(Warnings.SECURITY_PUBLIC_PATHS.getId()).endsWith("WARN2050");
    }
}
