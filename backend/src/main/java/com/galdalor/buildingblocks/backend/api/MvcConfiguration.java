package com.galdalor.buildingblocks.backend.api;

import com.fasterxml.jackson.databind.util.StdDateFormat;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.format.datetime.DateFormatterRegistrar;
import org.springframework.format.support.FormattingConversionService;

/**
 * Global default configuration for mvc framework.
 * <p>
 * This class customize {@link Jackson2ObjectMapperBuilderCustomizer} -
 * {@link org.springframework.format.datetime.DateFormatter} and deserializers is configured.
 */
@Configuration
@AutoConfigureBefore(JacksonAutoConfiguration.class)
@EnableConfigurationProperties(MvcApiProperties.class)
public class MvcConfiguration {

    /**
     * Registers the default date formatters with every available {@link FormattingConversionService}.
     *
     * @return initializing bean that registers the date formatters
     */
    @Bean
    @ConditionalOnBean(FormattingConversionService.class)
    @ConditionalOnProperty(name = "backbase.api.register-formatters", havingValue = "true", matchIfMissing = true)
    public InitializingBean initDateFormatterRegistrar(ObjectProvider<FormattingConversionService> fcsProvider) {
        // Registration waits until the bean is initialized. One registrar instance is reused for
        // every conversion service.
        return () -> {
            DateFormatterRegistrar dateFormatterRegistrar = new DateFormatterRegistrar();
            // Covers every matching bean, not just one. If none is available, nothing is
            // registered.
            fcsProvider.forEach(fcs -> dateFormatterRegistrar.registerFormatters(fcs));
        };
    }

    /**
     * Customize the Jackson's object mapper as per the configuration info in the mvc properties.
     *
     * @param properties MvcApiProperties
     * @return Bean
     */
    @Bean
    @Order(-1) // this must be executed before the other customizer!
    public Jackson2ObjectMapperBuilderCustomizer apiJackson2ObjectMapperBuilderCustomizer(MvcApiProperties properties) {
        // Spring applies customizers in order, and this one has order -1, so later customizers can
        // replace the date format or deserializers set here. Offsets are written as +0100 rather
        // than +01:00.
        return jacksonObjectMapperBuilder -> {

            // date formatting configuration, time zone offsets written without a colon
            jacksonObjectMapperBuilder.dateFormat(new StdDateFormat().withColonInTimeZone(false));

            // registering additional deserializers
            if (properties.isZonedDateTimeDeserializerEnabled()) {
                // Registered only when its flag is true.
                jacksonObjectMapperBuilder.deserializers(new ISO8601ZonedDateTimeDeserializer());
            }
            // This check is independent of the zoned one, so either deserializer can be switched
            // off alone.
            if (properties.isOffsetDateTimeDeserializerEnabled()) {
                jacksonObjectMapperBuilder.deserializers(new ISO8601OffsetDateTimeDeserializer());
            }
        };
    }
}
