/*
 * Rewrites each load-balanced request before it is sent: it reads the context-path entry from the
 * chosen instance's metadata and wraps the original request in a ContextPathHttpRequestWrapper
 * together with that value.
 */
package com.galdalor.buildingblocks.registry.client.config.loadbalancer;

import com.galdalor.buildingblocks.registry.client.util.RegistryConstants;

import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.loadbalancer.LoadBalancerRequestTransformer;
import org.springframework.http.HttpRequest;

public class ContextPathLoadBalancerRequestTransformer implements LoadBalancerRequestTransformer {

    @Override
    public HttpRequest transformRequest(HttpRequest request, ServiceInstance instance) {
        // A metadata map without this key yields null, and that null is handed on to the wrapper.
        String contextPath = instance.getMetadata().get(RegistryConstants.METADATA_KEY_CONTEXT_PATH);
        return new ContextPathHttpRequestWrapper(request, contextPath);
    }
}
