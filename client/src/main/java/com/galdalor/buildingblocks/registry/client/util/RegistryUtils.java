package com.galdalor.buildingblocks.registry.client.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.Random;
import java.util.StringJoiner;

import javax.servlet.ServletContext;

import org.apache.http.client.utils.URIBuilder;
import org.springframework.cloud.commons.util.InetUtils;
import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertyResolver;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;

/**
 * Common utility methods for Registry clients.
 */
public final class RegistryUtils {

    private static final String SEPARATOR = ":";
    private static final String EMPTY_STRING = "";
    /**
     * Matches runs of disallowed characters, which are then stripped, e.g. "/my-app" becomes
     * "myapp".
     */
    private static final String DISALLOWED_CHARACTERS_REGEX = "[^A-Za-z0-9_]*";

    private static final String VCAP_APPLICATION_INSTANCE_ID = "vcap.application.instance_id";
    private static final String SPRING_APPLICATION_NAME = "spring.application.name";
    private static final String SPRING_APPLICATION_INSTANCE_ID = "spring.application.instance_id";
    private static final String SERVER_PORT = "server.port";
    private static final String SERVER_SERVLET_CONTEXT_PATH = "server.servlet.context-path";
    private static final String SERVER_CONTEXT_PATH = "server.context-path";
    private static final String SPRING_CLOUD_CLIENT_HOSTNAME = "spring.cloud.client.hostname";

    // Cannot create this utility
    private RegistryUtils() {
    }

    /**
     * Get the "best" service name to use.
     *
     * @param ctx a webapp context (can be `null`)
     * @param defaultName returned if no usable name is available
     * @return the best application name we have to use
     */
    public static String getBestApplicationName(
        final WebApplicationContext ctx,
        final String defaultName) {
        if (ctx == null) {
            return defaultName;
        }

        String bestName = ctx.getApplicationName();

        // A blank application name falls back to the servlet context path.
        if (bestName == null || EMPTY_STRING.equals(bestName.trim())) {
            // default the application name to the base contextPath
            bestName = ctx.getServletContext().getContextPath();
        }

        if (bestName != null) {
            // keep only letters, digits and underscores
            bestName = bestName.replaceAll(DISALLOWED_CHARACTERS_REGEX, EMPTY_STRING);
        }

        // Stripping can leave nothing, e.g. a context path of "/" becomes "", so the default is
        // used then.
        if (bestName == null || EMPTY_STRING.equals(bestName)) {
            bestName = defaultName;
        }
        return bestName;
    }

    public static URI getURI(final boolean isSecure, final String host, final int port, String contextPath) {
        try {
            contextPath = cleanContextPath(contextPath);

            final URI tmpUri = new URIBuilder()
                .setScheme(isSecure ? "https" : "http")
                .setHost(host)
                .setPort(port)
                .setPath(contextPath)
                .build();

            // Strip trailing slashes
            String uri = tmpUri.toString().replaceFirst("/*$", "");
            // Rebuilt from the string so that trailing slashes added by the path are gone.
            return URI.create(uri);
        } catch (URISyntaxException ex) {
            // Rethrown unchecked so callers need no checked-exception handling.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    /**
     * Null becomes "" and anything else is trimmed. Slashes are left as they are.
     */
    public static String cleanContextPath(String contextPath) {
        if (contextPath != null) {
            contextPath = contextPath.trim();
        } else {
            contextPath = EMPTY_STRING;
        }
        return contextPath;
    }

    /**
     * Prefixes the health check and status page paths with the context path,
     * unless they already start with it.
     *
     * @param configBean instance config bean to modify
     * @param contextPath prefix of URL
     */
    public static void setContextPath(final EurekaInstanceConfigBean configBean, final String contextPath) {
        // A root or empty context path needs no prefix. With "/app", "/health" becomes
        // "/app/health", and "/app/health" stays unchanged.
        if (contextPath == null || contextPath.equals("/") || contextPath.isEmpty()) {
            return;
        }

        String healthCheckUrlPath = configBean.getHealthCheckUrlPath();
        if (healthCheckUrlPath != null && !healthCheckUrlPath.startsWith(contextPath)) {
            configBean.setHealthCheckUrlPath(contextPath + healthCheckUrlPath);
        }

        String statusPageUrlPath = configBean.getStatusPageUrlPath();
        if (statusPageUrlPath != null && !statusPageUrlPath.startsWith(contextPath)) {
            configBean.setStatusPageUrlPath(contextPath + statusPageUrlPath);
        }
    }

    /**
     * Add client enabled=false to environment.
     *
     * @param environment to add properties on.
     */
    @Deprecated
    public static void disableEurekaAutoConfiguration(ConfigurableEnvironment environment) {
        Properties props = new Properties();
        // Added first so it outranks every other source. RegistryEnabledCondition then finds
        // eureka.client.enabled=false in the first source it checks.
        props.put(RegistryEnabledCondition.EUREKA_CLIENT_ENABLED, false);
        environment.getPropertySources().addFirst(new PropertiesPropertySource("registryClientProperties", props));
    }

    /**
     * Retrieve the instance id for the current environment.
     * <p>
     * The Cloud Foundry instance id is used if present. Otherwise the id is built as
     * hostname:applicationName:index, where the application name falls back to the context path
     * and the index is the instance id property, the server port or a random number.
     *
     * @param env Environment representation of application APIs
     * @param servletContext servlet context of the application
     * @param inetUtils utils to retrieve network information
     * @return instance Id as a string
     */
    public static String getInstanceId(
        final ConfigurableEnvironment env,
        final ServletContext servletContext,
        final InetUtils inetUtils) {

        PropertyResolver relaxed = env;

        // Cloud Foundry
        String vcapInstanceId = relaxed.getProperty(VCAP_APPLICATION_INSTANCE_ID);
        // A Cloud Foundry instance id is returned as is, with no hostname or name parts.
        if (StringUtils.hasText(vcapInstanceId)) {
            return vcapInstanceId;
        }

        String hostname = resolveHostname(relaxed, inetUtils);

        String appName = relaxed.getProperty(SPRING_APPLICATION_NAME);
        if (!StringUtils.hasText(appName)) {
            appName = resolveContextPath(relaxed, servletContext.getContextPath());
        }

        String namePart = combineParts(hostname, appName);
        // The instance id property wins over the port. Host "node1", name "orders" and port 8080
        // give "node1:orders:8080".
        String indexPart = relaxed.getProperty(SPRING_APPLICATION_INSTANCE_ID,
            relaxed.getProperty(SERVER_PORT));

        if (!StringUtils.hasText(indexPart)) {
            // Used only when neither the instance id nor the port is set.
            indexPart = getRandomNumberInRangeAsString(1000, 9999);
        }

        return combineParts(namePart, indexPart);
    }

    private static String getRandomNumberInRangeAsString(int min, int max) {
        final Random random = new Random();
        // nextInt excludes its bound, so (1000, 9999) yields 1000 to 9998.
        return Integer.toString(random.nextInt(max - min) + min);
    }

    /**
     * Null parts are skipped, but empty strings are still joined, e.g. "host" and "" give "host:".
     */
    private static String combineParts(String firstPart, String secondPart) {
        final StringJoiner combined = new StringJoiner(SEPARATOR);

        if (firstPart != null) {
            combined.add(firstPart);
        }

        if (secondPart != null) {
            combined.add(secondPart);
        }

        return combined.toString();
    }

    /**
     * Precedence is server.servlet.context-path, then server.context-path, then the servlet's own
     * path.
     */
    private static String resolveContextPath(PropertyResolver relaxed, String contextPath) {

        // servlet application property
        String serverContextPath = relaxed.getProperty(SERVER_SERVLET_CONTEXT_PATH);
        if (StringUtils.hasText(serverContextPath)) {
            return removeFirstSlash(serverContextPath);
        }

        // web application property
        serverContextPath = relaxed.getProperty(SERVER_CONTEXT_PATH);
        if (StringUtils.hasText(serverContextPath)) {
            return removeFirstSlash(serverContextPath);
        }

        // servlet property
        serverContextPath = cleanContextPath(contextPath);
        return removeFirstSlash(serverContextPath);
    }

    /**
     * Drops the first slash wherever it is, e.g. "/api" gives "api".
     */
    private static String removeFirstSlash(String s) {
        return s.replaceFirst("/", EMPTY_STRING);
    }

    private static String resolveHostname(final PropertyResolver relaxed, final InetUtils inetUtils) {
        // The detected hostname comes first, then spring.cloud.client.hostname, then the IP
        // address.
        InetUtils.HostInfo hostInfo = inetUtils.findFirstNonLoopbackHostInfo();

        String hostname = hostInfo.getHostname();
        if (StringUtils.hasText(hostname)) {
            return hostname;
        }

        // configured client hostname
        hostname = relaxed.getProperty(SPRING_CLOUD_CLIENT_HOSTNAME);
        if (StringUtils.hasText(hostname)) {
            return hostname;
        }

        // as a last resort
        return hostInfo.getIpAddress();
    }
}
