/*
 * Checks that a bean marked ConditionalOnDatabaseVendor for MYSQL and POSTGRESQL is registered
 * only when spring.datasource.url names one of those vendors. It also reads the condition
 * evaluation report to check the outcome message.
 */
package com.galdalor.buildingblocks.common;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.condition.ConditionEvaluationReport;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class ConditionalOnDatabaseVendorTest {

    @Configuration
    static class Config {
        @Bean
        @ConditionalOnDatabaseVendor({DatabaseVendor.MYSQL, DatabaseVendor.POSTGRESQL})
        String vendorBean() {
            return "vendor";
        }
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(Config.class);

    @Test
    void registersTheBeanOnlyForOneOfItsVendors() {
        // A jdbc:tc:postgresql URL, the Testcontainers form, still counts as POSTGRESQL.
        runner.withPropertyValues("spring.datasource.url=jdbc:tc:postgresql://localhost/db").run(context -> {
            assertThat(context).hasBean("vendorBean");
            assertThat(outcome(context)).contains("found POSTGRESQL");
        });
        runner.withPropertyValues("spring.datasource.url=jdbc:h2:mem:db").run(context -> {
            assertThat(context).doesNotHaveBean("vendorBean");
            // The H2 URL matches neither vendor. The message lists the wanted vendors in their
            // declared order.
            assertThat(outcome(context)).contains("did not find database vendor MYSQL, POSTGRESQL");
        });
        // With no datasource URL at all, the bean is left out as well.
        runner.run(context -> assertThat(context).doesNotHaveBean("vendorBean"));
    }

    /**
     * Takes the first outcome of the first source in the report. Only vendorBean carries a
     * condition here, so that outcome is the vendor condition's.
     */
    private static String outcome(org.springframework.context.ConfigurableApplicationContext context) {
        return ConditionEvaluationReport.get(context.getBeanFactory()).getConditionAndOutcomesBySource().values()
            .iterator().next().iterator().next().getOutcome().getMessage();
    }
}
