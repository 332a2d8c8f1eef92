/*
 * Checks the registry client's helper rules, with each test building its objects directly or in a
 * small context runner. The tests cover warnings for registry.* properties, string-to-map
 * conversion, how instance ids, URIs and application names are derived, instance config defaults,
 * recovery of the scheduled service sync after a failure, and the context-path request wrapper.
 * Output capture lets tests assert on the warnings that are logged.
 */
package com.galdalor.buildingblocks.registry.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.BDDMockito.given;
import static org.mockito.Mockito.mock;

import com.galdalor.buildingblocks.registry.client.api.RegistryClientManager;
import com.galdalor.buildingblocks.registry.client.config.AdditionalConfiguration;
import com.galdalor.buildingblocks.registry.client.config.loadbalancer.ContextPathHttpRequestWrapper;
import com.galdalor.buildingblocks.registry.client.impl.DiscoveryClientImpl;
import com.galdalor.buildingblocks.registry.client.impl.RegistryInstanceConfigBean;
import com.galdalor.buildingblocks.registry.client.impl.RegistryPropertiesBean;
import com.galdalor.buildingblocks.registry.client.util.RegistryUtils;
import com.galdalor.buildingblocks.registry.client.util.StringToMapConverter;
import com.netflix.discovery.EurekaClient;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.cloud.commons.util.InetUtils;
import org.springframework.cloud.commons.util.InetUtilsProperties;
import org.springframework.cloud.netflix.eureka.EurekaClientConfigBean;
import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpMethod;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;

@ExtendWith(OutputCaptureExtension.class)
class RegistryRulesTest {

    /**
     * A single InetUtils with default properties, so the expected host matches what RegistryUtils
     * and the config beans resolve.
     */
    private final InetUtils inetUtils = new InetUtils(new InetUtilsProperties());

    @Test
    void registryPropertiesAreWarnedOncePerRefreshWithTheirReplacement(CapturedOutput output) {
        // Each registry.instance.* key is expected to be warned about with an eureka.instance.*
        // replacement: role maps into metadataMap, an unknown key like foo keeps its name, and
        // other.name gets no warning.
        new ApplicationContextRunner().withUserConfiguration(AdditionalConfiguration.class)
            .withPropertyValues("registry.instance.role=edge", "registry.instance.foo=x", "other.name=y")
            .run(context -> {
                assertThat(StringUtils.countOccurrencesOf(output.getOut(), "eureka.instance.metadataMap.role"))
                    .isEqualTo(1);
                assertThat(StringUtils.countOccurrencesOf(output.getOut(), "eureka.instance.foo")).isEqualTo(1);
                // A second refresh event logs the warnings again, so foo now appears twice.
                context.publishEvent(new ContextRefreshedEvent(context));
                assertThat(StringUtils.countOccurrencesOf(output.getOut(), "eureka.instance.foo")).isEqualTo(2);
                assertThat(output.getOut()).doesNotContain("other.name");
            });
    }

    @Test
    void stringToMapConverterKeepsOnlyKeyValuePairs() {
        // Entries split on commas and surrounding spaces do not reach the keys; c has no '=' and
        // d=3=4 has two, so both are dropped.
        assertThat(new StringToMapConverter().convert("a=1, b=2,c,d=3=4")).isEqualTo(Map.of("a", "1", "b", "2"));
        // A string with no pair gives an empty map.
        assertThat(new StringToMapConverter().convert("abc")).isEmpty();
    }

    @Test
    void registryUtilsBuildInstanceIdsUrisAndApplicationNames() {
        String host = inetUtils.findFirstNonLoopbackHostInfo().getHostname();
        MockServletContext servletContext = new MockServletContext();
        servletContext.setContextPath("/ctx");
        MockEnvironment env = new MockEnvironment().withProperty("server.port", "8080");
        // With only a port set, the id is host, the servlet context path without its slash, and
        // the port; each step below overrides one part: the context-path property, then the
        // application name, then instance_id in place of the port, and finally the vcap id
        // replaces the whole id.
        assertThat(RegistryUtils.getInstanceId(env, servletContext, inetUtils)).isEqualTo(host + ":ctx:8080");
        env.setProperty("server.servlet.context-path", "/api");
        assertThat(RegistryUtils.getInstanceId(env, servletContext, inetUtils)).isEqualTo(host + ":api:8080");
        env.setProperty("spring.application.name", "orders");
        assertThat(RegistryUtils.getInstanceId(env, servletContext, inetUtils)).isEqualTo(host + ":orders:8080");
        env.setProperty("spring.application.instance_id", "7");
        assertThat(RegistryUtils.getInstanceId(env, servletContext, inetUtils)).isEqualTo(host + ":orders:7");
        env.setProperty("vcap.application.instance_id", "cf-1");
        assertThat(RegistryUtils.getInstanceId(env, servletContext, inetUtils)).isEqualTo("cf-1");

        assertThat(RegistryUtils.getURI(true, "h", 8443, " /app/ ")).isEqualTo(URI.create("https://h:8443/app"));

        WebApplicationContext web = mock(WebApplicationContext.class);
        given(web.getApplicationName()).willReturn("/my-app");
        // /my-app loses both its slash and its hyphen, giving myapp.
        assertThat(RegistryUtils.getBestApplicationName(web, "fallback")).isEqualTo("myapp");
        given(web.getApplicationName()).willReturn("");
        given(web.getServletContext()).willReturn(new MockServletContext());
        // An empty application name, with a servlet context that yields none, falls back to the
        // given default.
        assertThat(RegistryUtils.getBestApplicationName(web, "fallback")).isEqualTo("fallback");
    }

    @Test
    void instanceConfigPrefixesPathsWithTheContextPathAndFillsDefaults() {
        MockServletContext servletContext = new MockServletContext();
        servletContext.setContextPath("/app");
        RegistryInstanceConfigBean config = new RegistryInstanceConfigBean(inetUtils, servletContext);
        config.setRole("edge");
        // afterPropertiesSet prefixes the health and status paths with the servlet context path
        // /app and adds contextPath, the role set before it, and public=false to the metadata.
        config.afterPropertiesSet();
        assertThat(config.getHealthCheckUrlPath()).isEqualTo("/app/health");
        assertThat(config.getStatusPageUrlPath()).isEqualTo("/app/info");
        assertThat(config.getMetadataMap()).containsEntry("contextPath", "/app").containsEntry("role", "edge")
            .containsEntry("public", "false");

        // With no servlet context path, a contextPath already in the metadata map is used as the
        // prefix, and the role defaults to live.
        RegistryInstanceConfigBean root = new RegistryInstanceConfigBean(inetUtils, new MockServletContext());
        root.getMetadataMap().put("contextPath", "/x");
        root.afterPropertiesSet();
        assertThat(root.getHealthCheckUrlPath()).isEqualTo("/x/health");
        assertThat(root.getMetadataMap()).containsEntry("role", "live");
    }

    @Test
    void aFailedRegistrySyncLeavesTheLaterRunsScheduled() throws Exception {
        RegistryClientManager manager = mock(RegistryClientManager.class);
        given(manager.getEurekaClient()).willReturn(mock(EurekaClient.class));
        EurekaClientConfigBean clientConfig = new EurekaClientConfigBean();
        clientConfig.setRegistryFetchIntervalSeconds(1);
        given(manager.getEurekaClientConfig()).willReturn(clientConfig);
        DiscoveryClient spring = mock(DiscoveryClient.class);
        // The Spring client answers a, then throws, then answers b; with a 1-second fetch interval
        // the listener must still see b, so a failing run does not stop later runs, and the
        // 15-second wait leaves room for both runs.
        given(spring.getServices()).willReturn(List.of("a")).willThrow(new IllegalStateException("down"))
            .willReturn(List.of("b"));
        BlockingQueue<Set<String>> seen = new LinkedBlockingQueue<>();
        new DiscoveryClientImpl(manager, new EurekaInstanceConfigBean(inetUtils), new RegistryPropertiesBean(), spring)
            .onNextChange(seen::add);
        assertThat(seen.poll(1, TimeUnit.SECONDS)).containsExactly("a");
        assertThat(seen.poll(15, TimeUnit.SECONDS)).containsExactly("b");
    }

    @Test
    void requestCarriesTheContextPathUnlessItsUriCannotBeBuilt(CapturedOutput output) {
        // The query holds an encoded ampersand, which must stay encoded after the context path is
        // inserted.
        URI uri = URI.create("http://10.0.0.1:8090/ping?q=a%26b");
        MockClientHttpRequest request = new MockClientHttpRequest(HttpMethod.GET, uri);
        assertThat(new ContextPathHttpRequestWrapper(request, "/svc").getURI())
            .isEqualTo(URI.create("http://10.0.0.1:8090/svc/ping?q=a%26b"));
        assertThat(new ContextPathHttpRequestWrapper(request, null).getURI()).isEqualTo(uri);
        assertThat(new ContextPathHttpRequestWrapper(request, "/").getURI()).isEqualTo(uri);
        // A space in the context path makes the URI constructor fail, so the original URI comes
        // back and the warning names the context path.
        assertThat(new ContextPathHttpRequestWrapper(request, "/my svc").getURI()).isEqualTo(uri);
        assertThat(output.getOut()).contains("building the load balanced URI with service context", "my svc");
    }
}
