/*
 * Swaps the Zipkin span reporter for a no-op one when spring.zipkin.enabled is explicitly false,
 * so spans are discarded instead of sent. ZipkinProperties is imported to keep it registered as a
 * bean in this mode.
 */
package com.galdalor.buildingblocks.backend.productionsupport.config;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.sleuth.zipkin2.ZipkinProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import zipkin2.Span;
import zipkin2.reporter.Reporter;

/**
 * Activates only for the value false; an absent property does not match, so Zipkin stays as
 * otherwise configured.
 */
@Configuration
@ConditionalOnProperty(value = "spring.zipkin.enabled", havingValue = "false")
@Import({ZipkinProperties.class})
@AutoConfigureAfter(ProductionConfig.class)
public class ZipkinDisabledConfiguration {

    /**
     * Disabling zipkin if enabled property is set to false.
     *
     * @return noop reporter bean instance
     */
    @Bean
    @ConditionalOnProperty(value = "spring.zipkin.enabled", matchIfMissing = false, havingValue = "false")
    @ConditionalOnMissingBean(Reporter.class)
    Reporter<Span> reporter() {
        // Reporter.NOOP ignores each span it receives; it is used only when no other Reporter bean
        // is already defined.
        return Reporter.NOOP;
    }

}
