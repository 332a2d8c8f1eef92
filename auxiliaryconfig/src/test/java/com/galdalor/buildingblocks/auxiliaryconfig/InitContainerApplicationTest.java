/*
 * Tests the init-container application in four ways. A real run migrates an in-memory H2 database
 * and leaves its context inactive. The auto-configuration selector builds its import list from
 * defaults and include and exclude properties. A context runner shows how those properties,
 * Spring's own exclude and the enabled switch decide which beans exist. Finally, the RabbitMQ
 * health property follows the default stream binder.
 */
package com.galdalor.buildingblocks.auxiliaryconfig;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.Connection;
import java.sql.DriverManager;
import javax.sql.DataSource;
import liquibase.integration.spring.SpringLiquibase;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.web.embedded.EmbeddedWebServerFactoryCustomizerAutoConfiguration;
import org.springframework.boot.autoconfigure.web.reactive.ReactiveWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.env.MockEnvironment;

class InitContainerApplicationTest {

    /**
     * Each test starts from InitContainerApplication with its own named in-memory H2 URL.
     * withPropertyValues returns a new runner, so the later calls in a test each start from this
     * base and do not add to one another.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withUserConfiguration(InitContainerApplication.class)
        .withPropertyValues("spring.datasource.url=jdbc:h2:mem:runner");

    @Test
    void migratesAndExits() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the application's connections
        // close, so the table can still be read after the run.
        String url = "jdbc:h2:mem:init;DB_CLOSE_DELAY=-1";
        ConfigurableApplicationContext context = SpringApplication.run(InitContainerApplication.class,
            "--spring.datasource.url=" + url);
        // The application is expected to close its own context once migration is done, so the
        // returned context is no longer active.
        assertThat(context.isActive()).isFalse();
        try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
            // Finding a table named INIT_CHECK in the shared database shows that the migration ran
            // before the context closed.
            assertThat(connection.getMetaData().getTables(null, null, "INIT_CHECK", null).next()).isTrue();
        }
    }

    @Test
    void importsPresentDefaultsInOrderThenIncludesLessExcludes() {
        // The include list names two present classes and one class that is not on the classpath.
        // The property exclude drops DataSource, and Spring's standard exclude drops the reactive
        // web server.
        MockEnvironment environment = new MockEnvironment()
            .withProperty("backbase.init.include", JdbcTemplateAutoConfiguration.class.getName()
                + "," + LiquibaseAutoConfiguration.class.getName() + ",com.example.Missing")
            .withProperty("backbase.init.exclude", DataSourceAutoConfiguration.class.getName())
            .withProperty("spring.autoconfigure.exclude", ReactiveWebServerFactoryAutoConfiguration.class.getName());
        InitContainerAutoConfigurationSelector selector = new InitContainerAutoConfigurationSelector();
        selector.setEnvironment(environment);
        // Expected trace: Liquibase and the three servlet defaults come first, in default order,
        // and JdbcTemplate is appended from the include list. Liquibase is also in the include
        // list but appears only once. The missing class, DataSource and the reactive server are
        // all absent.
        assertThat(selector.determineImports(AnnotationMetadata.introspect(InitContainerApplication.class)))
            .containsExactly(LiquibaseAutoConfiguration.class.getName(),
                DispatcherServletAutoConfiguration.class.getName(),
                EmbeddedWebServerFactoryCustomizerAutoConfiguration.class.getName(),
                ServletWebServerFactoryAutoConfiguration.class.getName(),
                JdbcTemplateAutoConfiguration.class.getName());
    }

    @Test
    void includeExcludeAndDisabledShapeTheContext() {
        // The defaults alone give a Liquibase bean. JdbcTemplate is not a default, so it is
        // missing.
        runner.run(context -> assertThat(context).hasSingleBean(SpringLiquibase.class)
            .doesNotHaveBean(JdbcTemplate.class));
        // Including JdbcTemplateAutoConfiguration by name adds its bean.
        runner.withPropertyValues("backbase.init.include=" + JdbcTemplateAutoConfiguration.class.getName())
            .run(context -> assertThat(context).hasSingleBean(JdbcTemplate.class));
        // Excluding Liquibase removes only that bean; the DataSource is still configured.
        runner.withPropertyValues("backbase.init.exclude=" + LiquibaseAutoConfiguration.class.getName())
            .run(context -> assertThat(context).hasSingleBean(DataSource.class).doesNotHaveBean(SpringLiquibase.class));
        // Spring's standard exclude property is honoured too.
        runner.withPropertyValues("spring.autoconfigure.exclude=" + DataSourceAutoConfiguration.class.getName())
            .run(context -> assertThat(context).doesNotHaveBean(DataSource.class));
        // With the feature switched off, the context still starts but imports none of the
        // defaults, so there is no DataSource.
        runner.withPropertyValues("backbase.init.enabled=false")
            .run(context -> assertThat(context).hasNotFailed().doesNotHaveBean(DataSource.class));
    }

    @Test
    void rabbitHealthFollowsTheDefaultBinder() {
        // Only RabbitMqConfiguration is loaded, so the health property can come only from it and
        // the given properties.
        ApplicationContextRunner rabbit = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RabbitMqConfiguration.class));
        // A rabbit default binder turns RabbitMQ health on; a kafka binder turns it off.
        rabbit.withPropertyValues("spring.cloud.stream.default-binder=rabbit").run(context -> assertThat(
            context.getEnvironment().getProperty("management.health.rabbit.enabled")).isEqualTo("true"));
        rabbit.withPropertyValues("spring.cloud.stream.default-binder=kafka").run(context -> assertThat(
            context.getEnvironment().getProperty("management.health.rabbit.enabled")).isEqualTo("false"));
    }
}
