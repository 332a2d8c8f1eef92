package com.galdalor.buildingblocks.backend.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;

/**
 * Reads ISO-8601 date-times into {@link OffsetDateTime}, with the offset written as +01:00, +0100 or Z.
 */
public class ISO8601OffsetDateTimeDeserializer extends StdDeserializer<OffsetDateTime> {

    /**
     * ISO-8601 local date-time followed by an offset with or without a colon, or Z.
     */
    static final DateTimeFormatter ISO8601_FORMATTER = new DateTimeFormatterBuilder()
        .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
        .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
        .toFormatter();

    public ISO8601OffsetDateTimeDeserializer() {
        super(OffsetDateTime.class);
    }

    @Override
    public OffsetDateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        String text = parser.getValueAsString().trim();
        try {
            return OffsetDateTime.parse(text, ISO8601_FORMATTER);
        } catch (DateTimeParseException e) {
            return (OffsetDateTime) context.handleWeirdStringValue(handledType(), text, e.getMessage());
        }
    }
}
