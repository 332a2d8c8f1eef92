/*
 * Adapts either a Eureka InstanceInfo or a Spring Cloud ServiceInstance to the library's
 * ServiceInstance interface. Each getter reads from the Spring instance when one was given and
 * from the InstanceInfo otherwise. The context path is taken from the metadata once, in the
 * constructor, and cleaned with RegistryUtils.cleanContextPath; getUri then builds the address
 * from the secure flag, host, port and that path.
 */
package com.galdalor.buildingblocks.registry.client.impl;

import com.galdalor.buildingblocks.registry.client.util.RegistryConstants;
import com.galdalor.buildingblocks.registry.client.util.RegistryUtils;
import com.netflix.appinfo.InstanceInfo;

import java.net.URI;
import java.util.Map;
import java.util.Objects;

public class EurekaServiceInstance implements com.galdalor.buildingblocks.registry.client.api.ServiceInstance {

    private final String contextPath;
    /**
     * Each constructor sets one of these two fields and leaves the other null, and every getter
     * picks its source by testing serviceInstance.
     */
    private InstanceInfo instance;
    private org.springframework.cloud.client.ServiceInstance serviceInstance;

    public EurekaServiceInstance(InstanceInfo instance) {
        this.instance = instance;
        // This must come after the assignment above, because getMetadata reads from whichever
        // source is already set.
        this.contextPath = RegistryUtils.cleanContextPath(getMetadata().get(RegistryConstants.METADATA_KEY_CONTEXT_PATH));
    }

    public EurekaServiceInstance(org.springframework.cloud.client.ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
        this.contextPath = RegistryUtils.cleanContextPath(getMetadata().get(RegistryConstants.METADATA_KEY_CONTEXT_PATH));
    }

    @Override
    public String getServiceId() {
        if (!Objects.isNull(serviceInstance)) {
            return serviceInstance.getServiceId();
        }
        return instance.getAppName();
    }

    @Override
    public String getHost() {
        if (!Objects.isNull(serviceInstance)) {
            return serviceInstance.getHost();
        }
        return instance.getHostName();
    }

    @Override
    public int getPort() {
        if (!Objects.isNull(serviceInstance)) {
            return serviceInstance.getPort();
        }
        // The secure port wins whenever it is enabled: with secure port 443 and port 8080, the
        // result is 443.
        if (instance.isPortEnabled(InstanceInfo.PortType.SECURE)) {
            return instance.getSecurePort();
        }
        return instance.getPort();
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

    @Override
    public boolean isSecure() {
        if (!Objects.isNull(serviceInstance)) {
            return serviceInstance.isSecure();
        }
        return instance.isPortEnabled(InstanceInfo.PortType.SECURE);
    }

    @Override
    public URI getUri() {
        // Both kinds of source go through RegistryUtils.getURI with the cleaned context path.
        return RegistryUtils.getURI(isSecure(), getHost(), getPort(), contextPath);
    }

    @Override
    public Map<String, String> getMetadata() {
        if (!Objects.isNull(serviceInstance)) {
            return serviceInstance.getMetadata();
        }
        return instance.getMetadata();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A LocalServiceInstance with the same fields is never equal, because of the class check;
        // the comparison ignores metadata and the secure flag, so an instance built from
        // InstanceInfo and one built from a Spring instance can be equal.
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
        // Uses the same four values as equals, with the port boxed.
        return Objects.hash(getHost(), getServiceId(), getPort(), getContextPath());
    }

}
