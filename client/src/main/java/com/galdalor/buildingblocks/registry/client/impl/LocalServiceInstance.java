/*
 * Describes the running application from its EurekaInstanceConfigBean, optionally taking some
 * values from a Spring ServiceInstance instead. Without a Spring instance, the service id, host,
 * port, secure flag and URI come from the config bean; with one, they come from the Spring
 * instance. The context path and metadata always come from the config bean's metadata map, and the
 * context path is kept exactly as stored, without the cleaning EurekaServiceInstance applies.
 */
package com.galdalor.buildingblocks.registry.client.impl;

import com.galdalor.buildingblocks.registry.client.util.RegistryConstants;
import com.galdalor.buildingblocks.registry.client.util.RegistryUtils;

import java.net.URI;
import java.util.Map;
import java.util.Objects;

import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;

public class LocalServiceInstance implements com.galdalor.buildingblocks.registry.client.api.ServiceInstance {

    private final EurekaInstanceConfigBean instanceConfig;
    private final String contextPath;
    /**
     * Null when the one-argument constructor is used; every getter that can take its value from
     * here tests this field first.
     */
    private org.springframework.cloud.client.ServiceInstance serviceInstance;

    public LocalServiceInstance(EurekaInstanceConfigBean instanceConfigBean,
            org.springframework.cloud.client.ServiceInstance serviceInstance) {

        this.instanceConfig = instanceConfigBean;
        this.serviceInstance = serviceInstance;
        // Read once here and never refreshed, so later changes to the metadata map do not alter
        // getContextPath.
        this.contextPath = instanceConfig.getMetadataMap().get(RegistryConstants.METADATA_KEY_CONTEXT_PATH);
    }

    public LocalServiceInstance(EurekaInstanceConfigBean instanceConfigBean) {
        this.instanceConfig = instanceConfigBean;
        this.contextPath = instanceConfig.getMetadataMap().get(RegistryConstants.METADATA_KEY_CONTEXT_PATH);
    }

    private boolean isServiceInstanceNull() {
        return Objects.isNull(serviceInstance);
    }

    @Override
    public String getServiceId() {
        if (isServiceInstanceNull()) {
            return instanceConfig.getAppname();
        }
        return serviceInstance.getServiceId();
    }

    @Override
    public String getHost() {
        if (isServiceInstanceNull()) {
            return instanceConfig.getHostname();
        }
        return serviceInstance.getHost();
    }

    @Override
    public int getPort() {
        if (isServiceInstanceNull()) {
            // The secure port is chosen whenever secure is enabled; for example, with secure port
            // 8443 enabled and non-secure port 8080, the result is 8443.
            if (instanceConfig.getSecurePortEnabled()) {
                return instanceConfig.getSecurePort();
            }
            return instanceConfig.getNonSecurePort();
        }
        return serviceInstance.getPort();
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

    @Override
    public boolean isSecure() {
        if (isServiceInstanceNull()) {
            return instanceConfig.getSecurePortEnabled();
        }
        return serviceInstance.isSecure();
    }

    @Override
    public URI getUri() {
        if (isServiceInstanceNull()) {
            // The path is read from the map again on each call, so it can differ from
            // getContextPath if the map changed after construction.
            return RegistryUtils.getURI(isSecure(), getHost(), getPort(),
                    instanceConfig.getMetadataMap().get(RegistryConstants.METADATA_KEY_CONTEXT_PATH));
        }
        // With a Spring instance, the URI is returned as that instance gives it, and this code
        // adds no context path.
        return serviceInstance.getUri();
    }

    @Override
    public Map<String, String> getMetadata() {
        // Comes from the config bean even when a Spring instance was given.
        return instanceConfig.getMetadataMap();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality requires the same class and compares host, id, port and context path, as
        // EurekaServiceInstance does, but the two classes never equal each other.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        com.galdalor.buildingblocks.registry.client.api.ServiceInstance that =
                (com.galdalor.buildingblocks.registry.client.api.ServiceInstance) o;
        return Objects.equals(getHost(), that.getHost())
                && Objects.equals(getServiceId(), that.getServiceId())
                && Objects.equals(getPort(), that.getPort())
                && Objects.equals(getContextPath(), that.getContextPath());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getHost(), getServiceId(), getPort(), getContextPath());
    }
}
