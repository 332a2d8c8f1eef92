/*
 * Defines two pairs of Eureka config beans: @Primary ones bound to registry.instance and
 * registry.client and built from the project's subclasses, and plain ones bound to eureka.instance
 * and eureka.client. Each bean is bound to its prefix after the factory method returns, so a
 * matching property overrides a value set inside the method. Both instance beans need a
 * WebApplicationContext and take their instance id from RegistryUtils, using the environment,
 * servlet context and InetUtils. A String-to-Map converter is also registered for use during
 * property binding.
 */
package com.galdalor.buildingblocks.registry.client.config;

import com.galdalor.buildingblocks.registry.client.impl.RegistryClientConfigBean;
import com.galdalor.buildingblocks.registry.client.impl.RegistryInstanceConfigBean;
import com.galdalor.buildingblocks.registry.client.util.RegistryConstants;
import com.galdalor.buildingblocks.registry.client.util.RegistryUtils;
import com.galdalor.buildingblocks.registry.client.util.StringToMapConverter;

import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.ConfigurationPropertiesBinding;
import org.springframework.cloud.commons.util.InetUtils;
import org.springframework.cloud.netflix.eureka.EurekaClientConfigBean;
import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.web.context.WebApplicationContext;

@Configuration
public class RegistryBeanConfiguration {

    /**
     * String to map converter.
     * @return converter
     */
    @Bean
    @ConfigurationPropertiesBinding
    public Converter<String, Map> stringMapConverter() {
        // Lets @ConfigurationProperties binding turn a String property into a Map; the parsing
        // rules live in StringToMapConverter.
        return new StringToMapConverter();
    }

    /**
     * Eureka instance config bean.
     * @param inetUtils inet utils
     * @param applicationContext application context
     * @param env env
     * @return config bean
     */
    @Bean
    @Primary
    @ConfigurationProperties("registry.instance")
    public EurekaInstanceConfigBean registryInstanceConfigBean(
        InetUtils inetUtils,
        WebApplicationContext applicationContext,
        ConfigurableEnvironment env) {

        ServletContext servletContext = applicationContext.getServletContext();
        RegistryInstanceConfigBean configBean = new RegistryInstanceConfigBean(inetUtils, servletContext);

        // The app name is chosen from the application context and the constructor's default
        // appname; a registry.instance appname property, bound after this method returns, would
        // replace it.
        configBean.setAppname(RegistryUtils.getBestApplicationName(applicationContext, configBean.getAppname()));
        // Same instance id computation as the eureka.instance bean, so both configs report the
        // same id unless a bound property sets another.
        configBean.setInstanceId(RegistryUtils.getInstanceId(env, servletContext, inetUtils));

        return configBean;
    }

    /**
     * Client config bean.
     * @return client config
     */
    @Bean
    @Primary
    @ConfigurationProperties("registry.client")
    public EurekaClientConfigBean registryClientConfigBean() {
        return new RegistryClientConfigBean();
    }

    /**
     * Eureka instance config bean.
     *
     * @param inetUtils            inet utils
     * @param applicationContext   application context
     * @param env                  env
     *
     * @return instance config
     */
    @Bean
    @ConfigurationProperties("eureka.instance")
    public EurekaInstanceConfigBean eurekaInstanceConfigBean(
        InetUtils inetUtils,
        WebApplicationContext applicationContext,
        ConfigurableEnvironment env) {

        // Not @Primary, so injection by type alone gets the registry.instance bean; this one is
        // reached by bean name lookup or a qualifier.
        EurekaInstanceConfigBean configBean = new EurekaInstanceConfigBean(inetUtils);
        ServletContext servletContext = applicationContext.getServletContext();

        // The context path is recorded only when a servlet context is available.
        if (servletContext != null) {
            String contextPath = servletContext.getContextPath();
            RegistryUtils.setContextPath(configBean, contextPath);
        }

        configBean.setInstanceId(RegistryUtils.getInstanceId(env, servletContext, inetUtils));

        // Defaults for the role and public metadata keys are added only when those keys are not
        // already in the map; public defaults to the string false.
        configBean.getMetadataMap().putIfAbsent(RegistryConstants.METADATA_KEY_ROLE, RegistryConstants.DEFAULT_ROLE);
        configBean.getMetadataMap().putIfAbsent(RegistryConstants.METADATA_KEY_PUBLIC, Boolean.FALSE.toString());
        return configBean;
    }

    /**
     * Eureka client config bean.
     *
     * @return client config
     */
    @Bean
    @ConfigurationProperties("eureka.client")
    public EurekaClientConfigBean eurekaClientConfigBean() {
        // Plain client config bound to eureka.client; injection by type alone gets the @Primary
        // registry.client bean instead.
        return new EurekaClientConfigBean();
    }

}
