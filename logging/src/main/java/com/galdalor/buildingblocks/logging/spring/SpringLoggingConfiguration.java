/*
 * Reads two properties from the Spring environment when the application context is initialized and
 * sets static switches from them: it can turn off the secure message converter and can let the log
 * event registry accept duplicate event IDs. Each switch changes only when its property holds the
 * matching value; otherwise the static setting is left as it was.
 */
package com.galdalor.buildingblocks.logging.spring;

import com.galdalor.buildingblocks.logging.impl.LogEventRegistry;
import com.galdalor.buildingblocks.logging.impl.SecureMessageConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;

@Deprecated
public class SpringLoggingConfiguration implements
                                        ApplicationContextInitializer<ConfigurableApplicationContext> {

    private static final Logger logger = LoggerFactory.getLogger(SpringLoggingConfiguration.class);

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        logger.trace("Additional logging configuration");
        setSecureMessageConverterEnabled(applicationContext);
        setAllowDuplicateEventIDs(applicationContext);
    }

    private void setSecureMessageConverterEnabled(ConfigurableApplicationContext applicationContext) {
        Environment environment = applicationContext.getEnvironment();
        String secured = environment.getProperty(SecureMessageConverter.LOGGING_SECURED_ENABLED_PROPERTY);
        // Only an explicit "false" in any case disables the converter; a missing property or
        // another value such as "no" leaves it unchanged.
        if (secured != null && "false".equalsIgnoreCase(secured)) {
            SecureMessageConverter.setEnabled(false);
        }
    }

    private void setAllowDuplicateEventIDs(ConfigurableApplicationContext applicationContext) {
        Environment environment = applicationContext.getEnvironment();
        String allowDuplicateIDs = environment.getProperty(LogEventRegistry.LOGGING_EVENTS_ALLOW_DUPLICATES_PROPERTY);
        // Only "true" in any case, for example "TRUE", allows duplicates; this method never sets
        // the flag back to false.
        if (allowDuplicateIDs != null && "true".equalsIgnoreCase(allowDuplicateIDs)) {
            LogEventRegistry.setAllowDuplicates(true);
        }
    }

}
