/*
 * Holds three boolean switches bound from the "backbase.api" configuration prefix, each true
 * unless set otherwise. MvcConfiguration reads the two deserializer switches when it customizes
 * the Jackson builder. The formatter switch matches the "backbase.api.register-formatters"
 * property that decides whether date formatters are registered.
 */
package com.galdalor.buildingblocks.backend.api;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * All the adjustable api properties.
 */
@ConfigurationProperties(prefix = "backbase.api")
public class MvcApiProperties {

    /**
     * The formatter bean's condition checks the property key itself and also treats a missing
     * value as enabled.
     */
    boolean registerFormatters = true;
    boolean zonedDateTimeDeserializerEnabled = true;
    boolean offsetDateTimeDeserializerEnabled = true;

    public boolean isRegisterFormatters() {
        return registerFormatters;
    }

    public void setRegisterFormatters(boolean registerFormatters) {
        this.registerFormatters=registerFormatters;
    }

    public boolean isZonedDateTimeDeserializerEnabled() {
        return zonedDateTimeDeserializerEnabled;
    }

    public void setZonedDateTimeDeserializerEnabled(boolean zonedDateTimeDeserializerEnabled) {
        this.zonedDateTimeDeserializerEnabled=zonedDateTimeDeserializerEnabled;
    }

    public boolean isOffsetDateTimeDeserializerEnabled() {
        return offsetDateTimeDeserializerEnabled;
    }

    public void setOffsetDateTimeDeserializerEnabled(boolean offsetDateTimeDeserializerEnabled) {
        this.offsetDateTimeDeserializerEnabled = offsetDateTimeDeserializerEnabled;
    }
}
