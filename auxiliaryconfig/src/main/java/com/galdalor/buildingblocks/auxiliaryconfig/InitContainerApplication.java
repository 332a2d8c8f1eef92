/*
 * Starts a Spring Boot context whose auto-configurations come only from
 * InitContainerAutoConfigurationSelector, with extra properties from
 * backbase-init-container.properties. It then shuts the context down as soon as startup finishes,
 * so its work is whatever the imported configurations do while the context is created.
 */
package com.galdalor.buildingblocks.auxiliaryconfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.PropertySource;

@SpringBootConfiguration
@ImportAutoConfiguration(InitContainerAutoConfigurationSelector.class)
@PropertySource("classpath:backbase-init-container.properties")
public class InitContainerApplication implements ApplicationRunner {

        @Autowired
        private ApplicationContext appContext;

        public static void main(String[] args) {
                SpringApplication.run(InitContainerApplication.class, args);
        }

        @Override
        public void run(ApplicationArguments args) throws Exception {

                // ApplicationRunner callbacks run after every bean is created, so exiting here
                // comes after all startup work; the lambda supplies exit code 0 while the context
                // is closed.
                SpringApplication.exit(appContext, () -> 0);
        }

}
