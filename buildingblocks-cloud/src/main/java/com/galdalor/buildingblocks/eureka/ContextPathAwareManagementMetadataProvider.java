package com.galdalor.buildingblocks.eureka;

import javax.servlet.ServletContext;

import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;
import org.springframework.cloud.netflix.eureka.metadata.DefaultManagementMetadataProvider;
import org.springframework.cloud.netflix.eureka.metadata.ManagementMetadata;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;

/**
 * Builds the registered health-check and status-page URLs under the servlet context path the service
 * really runs at, also when it is not set through the server.servlet.context-path property.
 */
public class ContextPathAwareManagementMetadataProvider extends DefaultManagementMetadataProvider {

    private final ApplicationContext applicationContext;

    public ContextPathAwareManagementMetadataProvider(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public ManagementMetadata get(EurekaInstanceConfigBean instance, int serverPort, String serverContextPath,
        String managementContextPath, Integer managementPort) {
        return super.get(instance, serverPort, getContextPath(serverContextPath), managementContextPath,
            managementPort);
    }

    /**
     * The servlet context's path when it has one, else the given path, e.g. "/app" for a service at
     * http://host:8080/app.
     */
    private String getContextPath(String serverContextPath) {
        if (applicationContext instanceof WebApplicationContext) {
            ServletContext servletContext = ((WebApplicationContext) applicationContext).getServletContext();
            if (servletContext != null && StringUtils.hasText(servletContext.getContextPath())) {
                return servletContext.getContextPath();
            }
        }
        return serverContextPath;
    }
}
