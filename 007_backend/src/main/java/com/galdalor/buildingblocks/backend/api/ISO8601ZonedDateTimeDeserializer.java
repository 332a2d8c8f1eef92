package com.galdalor.buildingblocks.backend.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;

/**
 * Reads ISO-8601 date-times into {@link ZonedDateTime}, with the offset written as +01:00, +0100 or Z.
 */
public class ISO8601ZonedDateTimeDeserializer extends StdDeserializer<ZonedDateTime> {

    public ISO8601ZonedDateTimeDeserializer() {
        super(ZonedDateTime.class);
    }

    @Override
    public ZonedDateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        String text = parser.getValueAsString().trim();
        try {
            return ZonedDateTime.parse(text, ISO8601OffsetDateTimeDeserializer.ISO8601_FORMATTER);
        } catch (DateTimeParseException e) {
            return (ZonedDateTime) context.handleWeirdStringValue(handledType(), text, e.getMessage());
        }
    }
}
