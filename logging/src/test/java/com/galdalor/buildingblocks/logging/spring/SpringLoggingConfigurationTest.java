/*
 * Starts a non-web Spring Boot application whose properties disable securing and allow duplicate
 * ids, and checks that both take effect on the static logging switches while the context is open.
 */
package com.galdalor.buildingblocks.logging.spring;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.buildingblocks.logging.api.LogEventBuilder;
import com.galdalor.buildingblocks.logging.impl.LogEventRegistry;
import com.galdalor.buildingblocks.logging.impl.SecureMessageConverter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

class SpringLoggingConfigurationTest {

    @Configuration
    static class App {
    }

    /**
     * The properties change static state, so both flags are restored here for tests that run later
     * in the same JVM.
     */
    @AfterEach
    void reset() {
        LogEventRegistry.setAllowDuplicates(false);
        SecureMessageConverter.setEnabled(true);
    }

    @Test
    void springBootAppAppliesLoggingProperties() {
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class)
            .web(WebApplicationType.NONE)
            .properties("logging.secured.enabled=false", "logging.events.allow-duplicate-id=true").run()) {
            // Securing is off, so '=' stays as it is instead of becoming &#61;.
            assertThat(SecureMessageConverter.secure("a=b")).isEqualTo("a=b");
            LogEventBuilder.warn("SPRING1", "one", "none");
            // SPRING1 registers twice without an exception.
            assertThat(LogEventBuilder.warn("SPRING1", "two", "none").getMessage()).isEqualTo("two");
        }
    }
}
