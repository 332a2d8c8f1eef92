/*
 * Binds the registry.enabled switch, which is true unless set otherwise, that
 * RegistryClientManagerImpl reads to decide whether to build a Eureka client. The registry.enable
 * pair is an alias that reads and writes the same field.
 */
package com.galdalor.buildingblocks.registry.client.impl;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.DeprecatedConfigurationProperty;

/**
 * Binding properties for registry.
 */
@Deprecated
@ConfigurationProperties(RegistryPropertiesBean.PREFIX)
public class RegistryPropertiesBean {

    public static final String PREFIX = "registry";

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Deprecated
    @DeprecatedConfigurationProperty(reason = "It was a typo and will no longer be supported.", replacement = "eureka.client.enabled")
    public boolean isEnable() {
        // Delegates to the enabled field, so whichever of the two names is bound last wins.
        return this.isEnabled();
    }

    @Deprecated
    public void setEnable(boolean enable) {
        this.setEnabled(enable);
    }
}
