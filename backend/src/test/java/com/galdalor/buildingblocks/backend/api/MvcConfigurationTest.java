/*
 * Tests MvcConfiguration together with Jackson auto-configuration. The shared ObjectMapper writes
 * dates with a colon-less offset, and it reads ISO-8601 text with any of the three offset forms
 * into both OffsetDateTime and ZonedDateTime. Each deserializer can be switched off by its own
 * property. Date formatters are added to a FormattingConversionService unless a property turns
 * that off.
 */
package com.galdalor.buildingblocks.backend.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.format.support.FormattingConversionService;

class MvcConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(MvcConfiguration.class, JacksonAutoConfiguration.class));

    @Test
    void jacksonWritesOffsetWithoutColonAndReadsIso8601() {
        runner.run(context -> {
            ObjectMapper mapper = context.getBean(ObjectMapper.class);
            // Date(0) is the epoch. The expected text has milliseconds and +0000, with no colon in
            // the offset.
            assertThat(mapper.writeValueAsString(new Date(0))).isEqualTo("\"1970-01-01T00:00:00.000+0000\"");
            // 10:00 at +01:00 is 09:00Z, so all three texts name the same instant. isEqual
            // compares instants, not offsets, so the Z form also passes.
            OffsetDateTime expected = OffsetDateTime.of(2020, 1, 2, 10, 0, 0, 0, ZoneOffset.ofHours(1));
            for (String text : new String[] {"2020-01-02T10:00:00+0100", "2020-01-02T10:00:00+01:00",
                "2020-01-02T09:00:00Z"}) {
                String json = "\"" + text + "\"";
                assertThat(mapper.readValue(json, OffsetDateTime.class).isEqual(expected)).isTrue();
                // The ZonedDateTime is turned into an OffsetDateTime so the same instant
                // comparison applies.
                assertThat(mapper.readValue(json, ZonedDateTime.class).toOffsetDateTime().isEqual(expected)).isTrue();
            }
            // Text without an offset is Jackson's bad string value (a 400 from MVC), also at the root.
            String noOffset = "\"2024-05-01T10:00:00\"";
            assertThatThrownBy(() -> mapper.readValue(noOffset, OffsetDateTime.class))
                .isInstanceOf(InvalidFormatException.class);
            assertThatThrownBy(() -> mapper.readValue(noOffset, ZonedDateTime.class))
                .isInstanceOf(InvalidFormatException.class);
        });
    }

    @Test
    void eachDeserializerSwitchesOff() {
        // This text has milliseconds and a colon-less offset, a form that the deserializer still
        // switched on is shown to read.
        String json = "\"2020-01-02T10:00:00.000+0100\"";
        runner.withPropertyValues("backbase.api.offset-date-time-deserializer-enabled=false").run(context -> {
            ObjectMapper mapper = context.getBean(ObjectMapper.class);
            // With the offset deserializer off, reading an OffsetDateTime is expected to fail,
            // while the ZonedDateTime deserializer still reads +01:00.
            assertThatThrownBy(() -> mapper.readValue(json, OffsetDateTime.class)).isNotNull();
            assertThat(mapper.readValue(json, ZonedDateTime.class).getOffset()).isEqualTo(ZoneOffset.ofHours(1));
        });
        runner.withPropertyValues("backbase.api.zoned-date-time-deserializer-enabled=false").run(context -> {
            ObjectMapper mapper = context.getBean(ObjectMapper.class);
            // This is the mirror case: ZonedDateTime fails while OffsetDateTime still reads the
            // offset.
            assertThatThrownBy(() -> mapper.readValue(json, ZonedDateTime.class)).isNotNull();
            assertThat(mapper.readValue(json, OffsetDateTime.class).getOffset()).isEqualTo(ZoneOffset.ofHours(1));
        });
    }

    @Test
    void dateFormattersRegisteredUnlessSwitchedOff() {
        // The FormattingConversionService bean gives the configuration a target for its
        // formatters. A Date-to-Long conversion shows that they were registered.
        ApplicationContextRunner withService = runner
            .withBean(FormattingConversionService.class, FormattingConversionService::new);
        withService.run(context -> assertThat(context.getBean(FormattingConversionService.class)
            .canConvert(Date.class, Long.class)).isTrue());
        // With the formatters switched off, the service has no Date-to-Long conversion.
        withService.withPropertyValues("backbase.api.register-formatters=false")
            .run(context -> assertThat(context.getBean(FormattingConversionService.class)
                .canConvert(Date.class, Long.class)).isFalse());
    }
}
