package com.galdalor.buildingblocks.backend.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalQuery;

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
        return parse(parser, context, OffsetDateTime.class, OffsetDateTime::from);
    }

    /**
     * Parses the current value with {@link #ISO8601_FORMATTER}; text it cannot read is reported as Jackson's bad
     * string value.
     */
    static <T> T parse(JsonParser parser, DeserializationContext context, Class<T> type, TemporalQuery<T> query)
        throws IOException {
        String text = parser.getValueAsString().trim();
        try {
            return ISO8601_FORMATTER.parse(text, query);
        } catch (DateTimeParseException e) {
            return type.cast(context.handleWeirdStringValue(type, text, e.getMessage()));
        }
    }
}
