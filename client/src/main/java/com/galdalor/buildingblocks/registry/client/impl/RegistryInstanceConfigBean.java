/*
 * Eureka instance settings that add their own defaults and a set of properties kept as entries of
 * the instance metadata map. The status page, health check and prefer-IP values are held in this
 * class's own fields as well as in the parent, so the getters return this class's defaults (/info,
 * /health, true) even if no setter runs. The servlet constructor can prefix the two paths with the
 * context path. afterPropertiesSet, which RegistryClientManagerImpl calls before building the
 * InstanceInfo, pushes prefer-IP into the parent, applies the context path, fills missing metadata
 * defaults and copies the app name to both virtual host names.
 */
package com.galdalor.buildingblocks.registry.client.impl;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.buildingblocks.registry.client.util.RegistryUtils;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.DeprecatedConfigurationProperty;
import org.springframework.cloud.commons.util.InetUtils;
import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;

@Deprecated
public class RegistryInstanceConfigBean extends EurekaInstanceConfigBean implements InitializingBean {

    private static final Logger logger = LoggerFactory.getLogger(RegistryInstanceConfigBean.class);

    public static final String METADATA_KEY_CONTEXT_PATH = "contextPath";
    public static final String METADATA_KEY_PUBLIC = "public";
    public static final String METADATA_KEY_ROLE = "role";
    public static final String METADATA_KEY_REQUIRED_SERVICES = "requiredServices";
    public static final String METADATA_KEY_REQUIRED_SERVICES_CHECK = "requiredServicesCheck";

    public static final String DEFAULT_ROLE = "live";

    static final String HEALTH_ENDPOINT_DEFAULT = "/health";
    static final String INFO_ENDPOINT_DEFAULT = "/info";

    /**
     * Shadows the parent's value; each setter below writes both copies, so the two stay equal once
     * any setter has run.
     */
    private String statusPageUrlPath = INFO_ENDPOINT_DEFAULT;
    private String healthCheckUrlPath = HEALTH_ENDPOINT_DEFAULT;
    /**
     * Only reaches the parent through setPreferIpAddress or afterPropertiesSet, because a field
     * initializer does not call the parent setter.
     */
    private boolean preferIpAddress = true;

    public RegistryInstanceConfigBean(InetUtils inetUtils) {
        super(inetUtils);
    }

    /**
     * Prefixes the health check and status page paths with the servlet context path, if there is one.
     *
     * @param inetUtils inetUtils
     * @param servletContext servletContext
     */
    public RegistryInstanceConfigBean(InetUtils inetUtils, ServletContext servletContext) {
        super(inetUtils);

        if (servletContext != null) {
            String contextPath = servletContext.getContextPath();
            // A context path of null, "" or "/" means the application runs at the root, so the
            // default paths are left unprefixed.
            if (contextPath != null && !contextPath.equals("/") && !contextPath.isEmpty()) {
                logger.trace("Setting default properties using servlet context path: {}", contextPath);
                setContextPath(contextPath);

                // With context path "/shop", the health path becomes "/shop/health" and the status
                // path becomes "/shop/info"; the getters still return the defaults at this point,
                // since the constructor runs before any property binding.
                setHealthCheckUrlPath(contextPath + getHealthCheckUrlPath());
                setStatusPageUrlPath(contextPath + getStatusPageUrlPath());
            }
        }
    }

    @Deprecated
    @DeprecatedConfigurationProperty(replacement = "eureka.instance.metadataMap.contextPath", reason = "renamed")
    public String getContextPath() {
        // Returns null when no context path has been stored.
        return getMetadataMap().get(METADATA_KEY_CONTEXT_PATH);
    }

    @Deprecated
    public void setContextPath(String contextPath) {
        getMetadataMap().put(METADATA_KEY_CONTEXT_PATH, contextPath);
    }

    @Deprecated
    @DeprecatedConfigurationProperty(replacement = "eureka.instance.metadataMap.role", reason = "renamed")
    public String getRole() {
        return getMetadataMap().get(METADATA_KEY_ROLE);
    }

    @Deprecated
    public void setRole(String role) {
        getMetadataMap().put(METADATA_KEY_ROLE, role);
    }

    @Deprecated
    @DeprecatedConfigurationProperty(replacement = "eureka.instance.metadataMap.public", reason = "renamed")
    public boolean isPublic() {
        // A missing entry parses as false, because Boolean.parseBoolean returns false for null.
        return Boolean.parseBoolean(getMetadataMap().get(METADATA_KEY_PUBLIC));
    }

    @Deprecated
    public void setPublic(boolean isPublic) {
        // Booleans are stored as the strings "true" or "false", because the metadata map holds
        // only strings.
        getMetadataMap().put(METADATA_KEY_PUBLIC, Boolean.toString(isPublic));
    }

    @Deprecated
    @DeprecatedConfigurationProperty(replacement = "eureka.instance.metadataMap.requiredServices", reason = "renamed")
    public String getRequiredServices() {
        return getMetadataMap().get(METADATA_KEY_REQUIRED_SERVICES);
    }

    @Deprecated
    public void setRequiredServices(String requiredServices) {
        getMetadataMap().put(METADATA_KEY_REQUIRED_SERVICES, requiredServices);
    }

    @Deprecated
    @DeprecatedConfigurationProperty(replacement = "eureka.instance.metadataMap.requiredServicesCheck", reason = "renamed")
    public boolean isRequiredServicesCheck() {
        // As with isPublic, an absent entry reads as false.
        return Boolean.parseBoolean(getMetadataMap().get(METADATA_KEY_REQUIRED_SERVICES_CHECK));
    }

    @Deprecated
    public void setRequiredServicesCheck(boolean requiredServicesCheck) {
        getMetadataMap().put(METADATA_KEY_REQUIRED_SERVICES_CHECK, Boolean.toString(requiredServicesCheck));
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public String getStatusPageUrlPath() {
        // Returns this class's copy rather than the parent's, so the "/info" default or the
        // context-prefixed value is what callers see.
        return statusPageUrlPath;
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public void setStatusPageUrlPath(String statusPageUrlPath) {
        super.setStatusPageUrlPath(statusPageUrlPath);
        // The parent is written first, so both copies hold the same path afterwards.
        this.statusPageUrlPath = statusPageUrlPath;
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public String getHealthCheckUrlPath() {
        return healthCheckUrlPath;
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public void setHealthCheckUrlPath(String healthCheckUrlPath) {
        super.setHealthCheckUrlPath(healthCheckUrlPath);
        this.healthCheckUrlPath = healthCheckUrlPath;
    }

    public boolean isPreferIpAddress() {
        return preferIpAddress;
    }


    /**
     * {@inheritDoc}
     **/
    @Override
    public void setPreferIpAddress(boolean preferIpAddress) {
        super.setPreferIpAddress(preferIpAddress);
        this.preferIpAddress = preferIpAddress;
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public void afterPropertiesSet() {
        // Copies this class's prefer-IP value, true unless set otherwise, into the parent, which
        // otherwise would not see the default.
        super.setPreferIpAddress(isPreferIpAddress());

        // A context path given through the metadata map directly, or through setContextPath, is
        // read back here.
        String contextPath = getMetadataMap().get(METADATA_KEY_CONTEXT_PATH);

        RegistryUtils.setContextPath(this, contextPath);
        // putIfAbsent keeps any role or public flag that was configured and only fills in "live"
        // and "false" when the entry is missing.
        getMetadataMap().putIfAbsent(METADATA_KEY_ROLE, DEFAULT_ROLE);
        getMetadataMap().putIfAbsent(METADATA_KEY_PUBLIC, Boolean.FALSE.toString());

        // Re-applies the app name through its setter, then uses that same name for both virtual
        // host names, so all three match.
        setAppname(getAppname());
        setVirtualHostName(getAppname());
        setSecureVirtualHostName(getAppname());
    }
}
