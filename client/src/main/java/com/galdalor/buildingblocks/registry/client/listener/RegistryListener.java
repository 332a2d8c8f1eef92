/*
 * Warns about deprecated registry.* settings once the application context has refreshed. On each
 * refresh it walks every property source of the environment and checks only map-backed sources
 * (MapPropertySource and its subclasses). For each name starting with "registry." it logs a
 * warning that names the property, its source and a suggested eureka.* replacement. The
 * replacement comes from a fixed table or, failing that, from a prefix swap. Nothing in the
 * environment is changed.
 */
package com.galdalor.buildingblocks.registry.client.listener;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.buildingblocks.registry.client.impl.RegistryPropertiesBean;
import com.galdalor.buildingblocks.registry.client.logging.Warnings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;

/**
 * Listener for check deprecated properties.
 */
@Deprecated
public class RegistryListener {

    private static final Logger logger = LoggerFactory.getLogger(RegistryListener.class);

    private final ConfigurableEnvironment environment;
    /**
     * Maps exact deprecated names to their replacements; any name not listed here falls back to
     * the prefix swap in logMessage.
     */
    private Map<String, String> replacements = new HashMap<>();

    public RegistryListener(ConfigurableEnvironment environment) {
        replacements.put("registry.enable", "eureka.client.enabled");
        replacements.put("registry.enabled", "eureka.client.enabled");
        replacements.put("registry.client.enabled", "eureka.client.enabled");
        replacements.put("registry.instance.contextPath", "eureka.instance.metadataMap.contextPath");
        replacements.put("registry.instance.role", "eureka.instance.metadataMap.role");
        replacements.put("registry.instance.public", "eureka.instance.metadataMap.public");
        replacements.put("registry.instance.requiredServices", "eureka.instance.metadataMap.requiredServices");
        replacements.put("registry.instance.requiredServicesCheck",
                "eureka.instance.metadataMap.requiredServicesCheck");
        // The replacement text holds a placeholder for the zone name, because the target key
        // includes a zone that cannot be derived from the old name.
        replacements.put("registry.client.serviceUrl", "eureka.client.serviceUrl.*zoneName*");

        this.environment = environment;
    }

    @EventListener
    public void handleContextRefresh(ContextRefreshedEvent event) {
        // Runs on every ContextRefreshedEvent, so a context that refreshes more than once logs the
        // same warnings again.
        logPropertySources(environment.getPropertySources());
    }

    private void logPropertySources(MutablePropertySources mutablePropertySources) {
        mutablePropertySources
                .forEach(this::logProperty);
    }

    private void logProperty(PropertySource propertySource) {
        // Sources that are not map-backed are skipped, so deprecated names held in them produce no
        // warning.
        if (propertySource instanceof MapPropertySource) {
            MapPropertySource mapPropertySource = (MapPropertySource) propertySource;

            // The trailing dot in the filter keeps names such as "registryX" from matching.
            Arrays.stream(mapPropertySource.getPropertyNames())
                    .filter(propertyName -> propertyName.startsWith(RegistryPropertiesBean.PREFIX + "."))
                    .forEach(propertyName -> logMessage(propertyName, mapPropertySource));
        }
    }

    private void logMessage(String propertyName, MapPropertySource propertySource) {
        String replacement = replacements.get(propertyName);
        if (replacement == null) {
            // Fallback example: "registry.client.fetchInterval" becomes
            // "eureka.client.fetchInterval"; the filter guarantees that the first match of the
            // pattern is the leading prefix.
            replacement = propertyName.replaceFirst(RegistryPropertiesBean.PREFIX, "eureka");
        }
        // The three arguments fill the template's placeholders in order: old name, source name,
        // replacement.
        logger.warn(Warnings.DEPRECATED_PROPERTY_FOUND, propertyName, propertySource.getName(), replacement);
    }
}
