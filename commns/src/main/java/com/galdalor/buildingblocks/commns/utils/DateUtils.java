package com.galdalor.buildingblocks.commns.utils;

import java.time.LocalDateTime;

public class DateUtils {

    private DateUtils() {

    }

    /**
     * Transform {@code str} into {@link LocalDateTime}.
     * @param str String to transform.
     * @return LocalDateTime
     */
    public static LocalDateTime fromStr(final String str) {
        // Expects ISO local date-time text with no offset. Other text throws
        // DateTimeParseException.
        return LocalDateTime.parse(str);
    }

}
