package com.galdalor.buildingblocks.registry.client.util;

/**
 * Constants used by Registry client.
 */
public final class RegistryConstants {

    /**
     * Metadata key for whether or not the service is public.
     */
    public static final String METADATA_KEY_PUBLIC = "public";

    /**
     * Metadata key for the service role. The default is {@link #DEFAULT_ROLE}.
     */
    public static final String METADATA_KEY_ROLE = "role";

    /**
     * Metadata key for the list of "required services".
     */
    public static final String METADATA_KEY_REQUIRED_SERVICES = "requiredServices";

    /**
     * Metadata key that defines whether the services from {@link #METADATA_KEY_REQUIRED_SERVICES}
     * should be checked.
     */
    public static final String METADATA_KEY_REQUIRED_SERVICES_CHECK = "requiredServicesCheck";

    /**
     * Metadata key for the webapp's "context path".
     */
    public static final String METADATA_KEY_CONTEXT_PATH = "contextPath";

    /**
     * Default "role" value.
     */
    public static final String DEFAULT_ROLE = "live";

    /**
     * Holds only constants, so the private constructor keeps the class from being instantiated.
     */
    private RegistryConstants() {

    }
}
