/*
 * Supplies a context-path-aware ManagementMetadataProvider built from the application context.
 * Running before EurekaClientAutoConfiguration defines this bean first, so Eureka's own
 * conditional default provider backs off.
 */
package com.galdalor.buildingblocks.eureka;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.netflix.eureka.EurekaClientAutoConfiguration;
import org.springframework.cloud.netflix.eureka.metadata.ManagementMetadataProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureBefore(EurekaClientAutoConfiguration.class)
public class ManagementMetadataProviderAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean(ManagementMetadataProvider.class)
    public ManagementMetadataProvider contextPathAwareManagementMetadataProvider(
        ApplicationContext applicationContext) {

        // A ManagementMetadataProvider the application already defines wins over this one; the
        // match is by type, not name.
        return new ContextPathAwareManagementMetadataProvider(applicationContext);
    }

}
