/*
 * Checks that InternalRequestUtilConfiguration creates an InternalRequestUtil only when an
 * internal JWT consumer configuration is present.
 */
package com.galdalor.buildingblocks.backend.internalrequest;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumerConfiguration;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class InternalRequestUtilConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(InternalRequestUtilConfiguration.class));

    @Test
    void utilOnlyWithAConsumer() {
        // With the consumer configuration and its jwt.internal.key property, exactly one
        // InternalRequestUtil bean is expected.
        runner.withUserConfiguration(InternalJwtConsumerConfiguration.class)
            .withPropertyValues("jwt.internal.key=0123456789abcdef0123456789abcdef")
            .run(context -> assertThat(context).hasSingleBean(InternalRequestUtil.class));
        // Without a consumer, the context still starts and simply has no util bean.
        runner.run(context -> assertThat(context).doesNotHaveBean(InternalRequestUtil.class));
    }
}
