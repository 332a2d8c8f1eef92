/*
 * Starts a Eureka server under the context path /registry, then runs services that join it through
 * @EnableRegistryClient, and checks registration, discovery, instance metadata, change listeners
 * and load-balanced calls against it. One test drives the whole flow in a fixed order: start the
 * registry, start the caller and wait for its own entry, attach listeners, start a second service
 * and check its instance, call both services by name, then close the second service and wait for
 * the registry to drop it. Every started context goes into a shared list, and the after-each hook
 * closes that list in reverse order.
 */
package com.galdalor.buildingblocks.registry.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.galdalor.buildingblocks.registry.client.api.DiscoveryClient;
import com.galdalor.buildingblocks.registry.client.api.EnableRegistryClient;
import com.galdalor.buildingblocks.registry.client.api.ServiceInstance;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.awaitility.Awaitility;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.cloud.netflix.eureka.server.EnableEurekaServer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.SocketUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * Services with {@code @EnableRegistryClient} against a real Eureka server started in this test.
 */
@ExtendWith(OutputCaptureExtension.class)
class RegistryClientEurekaServerTest {

    /**
     * Every context the test starts, kept in start order so stop() can close the last one first.
     */
    private final List<ConfigurableApplicationContext> contexts = new CopyOnWriteArrayList<>();
    /**
     * Set once the registry port is known; service() reads it, so it must be assigned before any
     * service starts.
     */
    private String registryUrl;

    /**
     * The default timeout applies to every await() in the class, including the one inside the busy
     * listener.
     */
    @BeforeAll
    static void waitLonger() {
        // The first registry sync comes 5 seconds after a client starts.
        Awaitility.setDefaultTimeout(Duration.ofSeconds(40));
    }

    @Test
    void registersDiscoversNotifiesAndBalancesThroughTheRegistry(CapturedOutput output) throws Exception {
        // One free port is used both as the server port and inside the registry's own service URL.
        int registryPort = SocketUtils.findAvailableTcpPort();
        registryUrl = "http://localhost:" + registryPort + "/registry/eureka/";
        // The registry runs alone: it neither registers itself nor fetches the registry, and its
        // read-only response cache and self-preservation are switched off.
        contexts.add(new SpringApplicationBuilder(Registry.class).run("--server.port=" + registryPort,
            "--server.servlet.context-path=/registry", "--spring.application.name=registry",
            "--eureka.client.register-with-eureka=false", "--eureka.client.fetch-registry=false",
            "--eureka.client.service-url.defaultZone=http://localhost:" + registryPort + "/registry/eureka/",
            "--eureka.server.use-read-only-response-cache=false", "--eureka.server.enable-self-preservation=false"));

        // The caller has the root context path, which is passed as an empty string.
        ConfigurableApplicationContext caller = service("caller", "");
        DiscoveryClient discovery = caller.getBean(DiscoveryClient.class);
        // Waits until the caller sees itself and the apps hash code is no longer 1; the value
        // reached then is kept as the hash of a registry that holds only the caller.
        await().until(() -> discovery.getServices().contains("caller") && discovery.getAppsHashCode() != 1);
        int callerOnly = discovery.getAppsHashCode();

        // seen records every call of the plain listener; busy records its own calls and, from its
        // second call on, blocks until release is counted down, so a later sync finds it still
        // running.
        List<Set<String>> seen = new CopyOnWriteArrayList<>();
        Consumer<Set<String>> listener = seen::add;
        CountDownLatch release = new CountDownLatch(1);
        List<Set<String>> busyCalls = new CopyOnWriteArrayList<>();
        Consumer<Set<String>> busy = services -> {
            busyCalls.add(services);
            if (busyCalls.size() > 1) {
                await().until(() -> release.getCount() == 0);
            }
        };
        // onNextChange returns the listener it was given, and the next assertion shows the
        // listener is called at once with the current service set, before any sync runs.
        assertThat(discovery.onNextChange(listener)).isSameAs(listener);
        discovery.onNextChange(busy);
        assertThat(seen).containsExactly(Set.of("caller"));

        // The second service has context path /svc and gets its metadata map as a single
        // comma-separated string.
        ConfigurableApplicationContext other = service("other", "/svc", "registry.instance.metadata-map=zone=eu,team=payments");
        int port = other.getEnvironment().getProperty("server.port", Integer.class);
        await().until(() -> discovery.getServices().equals(Set.of("caller", "other")));
        await().until(() -> discovery.getAppsHashCode() != callerOnly);
        List<ServiceInstance> instances = discovery.getInstances("other");
        assertThat(instances).hasSize(1);
        assertThat(instances.get(0).getContextPath()).isEqualTo("/svc");
        assertThat(instances.get(0).getUri()).hasHost("127.0.0.1").hasPort(port).hasPath("/svc");
        // The metadata given as one string is bound beside the context path.
        assertThat(instances.get(0).getMetadata()).containsEntry("zone", "eu").containsEntry("team", "payments")
            .containsEntry("contextPath", "/svc");

        // Calls go by service name; for other the balanced request has to put /svc before /ping to
        // reach the endpoint, while caller has no context path to add.
        RestTemplate restTemplate = caller.getBean("loadBalancedRestTemplate", RestTemplate.class);
        assertThat(restTemplate.getForObject("http://other/ping", String.class)).isEqualTo("pong");
        assertThat(restTemplate.getForObject("http://caller/ping", String.class)).isEqualTo("pong");

        // Each registry sync calls the listener again; the busy one is skipped while it still runs.
        await().until(() -> seen.stream().anyMatch(services -> services.contains("other")));
        // This message is logged when a sync reaches the busy listener while its second call is
        // still blocked.
        await().until(() -> output.getOut().contains("Skip executing listener from"));
        // Both listeners are removed before release, so the blocked call can finish without new
        // calls arriving.
        discovery.removeListener(listener);
        discovery.clearAllListeners();
        release.countDown();

        other.close();
        // Counts are taken right after other closes, so the final assertions show that neither
        // removed listener was called again.
        int calls = seen.size();
        int busyCount = busyCalls.size();
        await().until(() -> discovery.getServices().equals(Set.of("caller")));
        await().until(() -> discovery.getAppsHashCode() == callerOnly);
        List<Set<String>> later = new CopyOnWriteArrayList<>();
        // A new listener is called at once and then on each sync; its third call comes from a sync
        // made after the services had already shrunk to caller alone.
        discovery.onNextChange(later::add);
        await().until(() -> later.size() > 2);
        assertThat(later.get(2)).isEqualTo(Set.of("caller"));
        assertThat(seen).hasSize(calls);
        assertThat(busyCalls).hasSize(busyCount);
    }

    /**
     * Starts a Service on a free port with the given context path, pointed at the registry URL,
     * with a 1-second registry fetch and a 500 ms Ribbon list refresh; the extra args become
     * default properties.
     */
    private ConfigurableApplicationContext service(String name, String contextPath, String... args) {
        ConfigurableApplicationContext context = new SpringApplicationBuilder(Service.class).properties(args).run(
            "--server.port=" + SocketUtils.findAvailableTcpPort(), "--server.servlet.context-path=" + contextPath,
            "--spring.application.name=" + name, "--registry.client.service-url.defaultZone=" + registryUrl,
            "--registry.instance.ip-address=127.0.0.1", "--registry.client.registry-fetch-interval-seconds=1", "--ribbon.ServerListRefreshInterval=500");
        contexts.add(context);
        return context;
    }

    @AfterEach
    void stop() {
        // Closes contexts in reverse start order so services stop before the registry; other was
        // already closed by the test and is closed again here.
        for (int i = contexts.size() - 1; i >= 0; i--) {
            contexts.get(i).close();
        }
    }

    @Configuration
    @EnableAutoConfiguration
    @EnableEurekaServer
    static class Registry {
    }

    /**
     * The application both services run: a registry client with one /ping endpoint that returns
     * pong.
     */
    @Configuration
    @EnableAutoConfiguration
    @EnableRegistryClient
    @RestController
    static class Service {

        @GetMapping("/ping")
        String ping() {
            return "pong";
        }
    }
}
