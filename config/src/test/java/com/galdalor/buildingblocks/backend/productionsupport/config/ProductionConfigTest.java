/*
 * Uses ApplicationContextRunner to check what the production-support configuration adds to a Boot
 * context. The runner `app` loads every auto-configuration on the test classpath. It checks that
 * actuator exposure is "health,info", that build.version is set only when
 * META-INF/build-info.properties can be loaded, and that the Reporter is the no-op one. The runner
 * `zipkin` loads only ZipkinDisabledConfiguration. It shows that this configuration gives a
 * Reporter bean only when spring.zipkin.enabled is false and no Reporter is defined elsewhere.
 */
package com.galdalor.buildingblocks.backend.productionsupport.config;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

import zipkin2.reporter.Reporter;

class ProductionConfigTest {

    @Configuration
    @EnableAutoConfiguration
    static class App {
    }

    /**
     * A user-defined Reporter, present so the test can show that the no-op one backs off.
     */
    @Configuration
    static class OwnReporter {
        @Bean
        Reporter<zipkin2.Span> ownReporter() {
            return span -> { };
        }
    }

    private final ApplicationContextRunner app = new ApplicationContextRunner().withUserConfiguration(App.class);

    private final ApplicationContextRunner zipkin = new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(ZipkinDisabledConfiguration.class));

    @Test
    void appGetsProductionSupportAndBuildInfoAndNoopReporter() {
        app.withPropertyValues("spring.zipkin.enabled=false").run(context -> {
            assertThat(context).hasNotFailed();
            assertThat(context.getEnvironment().getProperty("management.endpoints.web.exposure.include"))
                .isEqualTo("health,info");
            // The value "1.2.3" comes from the build-info resource on the test classpath. The next
            // test hides that resource.
            assertThat(context.getEnvironment().getProperty("build.version")).isEqualTo("1.2.3");
            assertThat(context.getBean(Reporter.class)).isSameAs(Reporter.NOOP);
        });
    }

    @Test
    void buildInfoSkippedWhenAbsent() {
        // FilteredClassLoader makes the build-info resource unloadable, so the context has to
        // start without it.
        app.withClassLoader(new FilteredClassLoader(new ClassPathResource("META-INF/build-info.properties")))
            .run(context -> {
                assertThat(context).hasNotFailed();
                assertThat(context.getEnvironment().getProperty("management.endpoints.web.exposure.include"))
                    .isEqualTo("health,info");
                assertThat(context.getEnvironment().containsProperty("build.version")).isFalse();
            });
    }

    @Test
    void reporterOnlyWhenZipkinDisabledAndNoneDefined() {
        // With no property set, no Reporter is created. A missing spring.zipkin.enabled is
        // therefore handled like true.
        zipkin.run(context -> assertThat(context).doesNotHaveBean(Reporter.class));
        zipkin.withPropertyValues("spring.zipkin.enabled=true")
            .run(context -> assertThat(context).doesNotHaveBean(Reporter.class));
        // When a Reporter bean already exists, it is the one in the context, not Reporter.NOOP.
        zipkin.withPropertyValues("spring.zipkin.enabled=false").withUserConfiguration(OwnReporter.class)
            .run(context -> assertThat(context).getBean(Reporter.class).isNotSameAs(Reporter.NOOP));
    }
}
