/*
 * Jackson deserializer for ZonedDateTime that shares the offset deserializer's parse, so both
 * types accept the same offset forms and reject bad text the same way.
 */
package com.galdalor.buildingblocks.backend.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.ZonedDateTime;

/**
 * Reads ISO-8601 date-times into {@link ZonedDateTime}, with the offset written as +01:00, +0100 or Z.
 */
public class ISO8601ZonedDateTimeDeserializer extends StdDeserializer<ZonedDateTime> {

    public ISO8601ZonedDateTimeDeserializer() {
        super(ZonedDateTime.class);
    }

    @Override
    public ZonedDateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // With ZonedDateTime::from as the query, the result's zone is the parsed fixed offset, not
        // a region id.
        return ISO8601OffsetDateTimeDeserializer.parse(parser, context, ZonedDateTime.class, ZonedDateTime::from);
    }
}
