/*
 * Turns text such as "a=1, b=2" into a map of trimmed keys and values. Blank text, or text with no
 * "=", gives an empty map.
 */
package com.galdalor.buildingblocks.registry.client.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.convert.converter.Converter;

@Deprecated
public final class StringToMapConverter implements Converter<String, Map> {

    private static final String KEY_VALUE_DELIMITER = "=";

    /**
     * Transforms comma separated key=value pairs into a key/value map.
     * @param string to transform
     * @return a map
     */
    @Override
    public Map convert(final String string) {

        if (StringUtils.isBlank(string) || !string.contains(KEY_VALUE_DELIMITER)) {
            return Collections.emptyMap();
        }

        final Map<String, String> convertedMap = new HashMap<>();
        // Each comma-separated pair is kept only if it splits into exactly two parts. So
        // "a=1,b,c=2=3" gives {a=1}, and a trailing "x=" is dropped. A repeated key keeps its last
        // value.
        for (final String pair : string.split(",")) {
            final String[] keyAndValue = pair.split(KEY_VALUE_DELIMITER);
            if (keyAndValue.length == 2) {
                convertedMap.put(keyAndValue[0].trim(), keyAndValue[1].trim());
            }
        }

        return convertedMap;
    }
}
