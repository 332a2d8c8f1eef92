/*
 * Tests the Eureka-side building blocks. The load-balancer wiring gives one context-path request
 * transformer, which a property removes. The registered health and status URLs carry the servlet
 * context path unless an application-defined ManagementMetadataProvider bean is given. Kubernetes
 * properties load only when Kubernetes is enabled. The default retry back-off policy does not
 * wait.
 */
package com.galdalor.buildingblocks.eureka;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import com.galdalor.buildingblocks.kubernetes.KubernetesConfig;
import com.galdalor.buildingblocks.registry.client.RegistryLoadBalancerAutoConfiguration;
import com.galdalor.buildingblocks.registry.client.config.loadbalancer.ContextPathLoadBalancerRequestTransformer;
import com.galdalor.buildingblocks.retry.RetryBackOffPolicyFactory;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.web.servlet.context.AnnotationConfigServletWebApplicationContext;
import org.springframework.cloud.client.loadbalancer.LoadBalancerAutoConfiguration;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.cloud.client.loadbalancer.LoadBalancerRequestTransformer;
import org.springframework.cloud.commons.util.UtilAutoConfiguration;
import org.springframework.cloud.netflix.eureka.EurekaClientAutoConfiguration;
import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;
import org.springframework.cloud.netflix.eureka.config.DiscoveryClientOptionalArgsConfiguration;
import org.springframework.cloud.netflix.eureka.metadata.DefaultManagementMetadataProvider;
import org.springframework.cloud.netflix.eureka.metadata.ManagementMetadataProvider;
import org.springframework.mock.web.MockServletContext;
import org.springframework.retry.backoff.NoBackOffPolicy;

class EurekaBuildingBlocksTest {

    @Test
    void bothPartsGiveOneContextPathTransformerThatThePropertySwitchesOff() {
        // A mocked LoadBalancerClient is supplied so the load-balancer auto-configuration has a
        // client bean.
        ApplicationContextRunner runner = new ApplicationContextRunner()
            .withBean(LoadBalancerClient.class, () -> mock(LoadBalancerClient.class))
            .withConfiguration(AutoConfigurations.of(EurekaConfig.class, RegistryLoadBalancerAutoConfiguration.class,
                LoadBalancerAutoConfiguration.class));
        // Both EurekaConfig and the registry auto-configuration are loaded, yet getBean by type
        // succeeds. So only one transformer bean exists, and it is the context-path one.
        runner.run(context -> assertThat(context).hasNotFailed()
            .getBean(LoadBalancerRequestTransformer.class).isInstanceOf(ContextPathLoadBalancerRequestTransformer.class));
        // The property switch removes the transformer altogether.
        runner.withPropertyValues("backbase.eureka.context-path-load-balancer.enabled=false")
            .run(context -> assertThat(context).doesNotHaveBean(LoadBalancerRequestTransformer.class));
    }

    @Test
    void registeredHealthAndStatusUrlsCarryTheServletContextPath() {
        // The supplier builds a servlet web context whose servlet context path is /svc without
        // setting server.servlet.context-path, so the path is known only from the servlet context.
        WebApplicationContextRunner runner = new WebApplicationContextRunner(() -> {
            AnnotationConfigServletWebApplicationContext context = new AnnotationConfigServletWebApplicationContext();
            MockServletContext servletContext = new MockServletContext();
            servletContext.setContextPath("/svc");
            context.setServletContext(servletContext);
            return context;
        }).withConfiguration(AutoConfigurations.of(ManagementMetadataProviderAutoConfiguration.class,
            EurekaClientAutoConfiguration.class, DiscoveryClientOptionalArgsConfiguration.class,
            UtilAutoConfiguration.class))
            .withPropertyValues("server.port=8085", "eureka.client.register-with-eureka=false",
                "eureka.client.fetch-registry=false", "eureka.instance.hostname=svc-host");
        runner.run(context -> {
            EurekaInstanceConfigBean instance = context.getBean(EurekaInstanceConfigBean.class);
            assertThat(instance.getHealthCheckUrl()).isEqualTo("http://svc-host:8085/svc/actuator/health");
            assertThat(instance.getStatusPageUrl()).isEqualTo("http://svc-host:8085/svc/actuator/info");
        });
        // An application-defined provider bean replaces the auto-configured one.
        // DefaultManagementMetadataProvider only sees the unset property path, so the URL loses
        // /svc.
        ManagementMetadataProvider own = new DefaultManagementMetadataProvider();
        runner.withBean(ManagementMetadataProvider.class, () -> own).run(context -> {
            assertThat(context.getBean(ManagementMetadataProvider.class)).isSameAs(own);
            assertThat(context.getBean(EurekaInstanceConfigBean.class).getHealthCheckUrl())
                .isEqualTo("http://svc-host:8085/actuator/health");
        });
    }

    @Test
    void kubernetesPropertiesLoadOnlyOnKubernetes() {
        ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(KubernetesConfig.class));
        // Without the Kubernetes switch, eureka.client.enabled is not defined at all.
        runner.run(context -> assertThat(context.getEnvironment().getProperty("eureka.client.enabled")).isNull());
        // With Kubernetes enabled, the loaded properties turn the Eureka client off.
        runner.withPropertyValues("spring.cloud.kubernetes.enabled=true")
            .run(context -> assertThat(context.getEnvironment().getProperty("eureka.client.enabled")).isEqualTo("false"));
    }

    @Test
    void defaultBackOffPolicyDoesNotWait() {
        // The anonymous subclass overrides nothing, so the default createBackOffPolicy is used.
        // For the name orders it gives NoBackOffPolicy, so retries happen at once.
        assertThat(new RetryBackOffPolicyFactory() { }.createBackOffPolicy("orders")).isInstanceOf(NoBackOffPolicy.class);
    }
}
