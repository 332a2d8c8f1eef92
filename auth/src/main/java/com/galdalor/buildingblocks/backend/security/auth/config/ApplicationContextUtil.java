package com.galdalor.buildingblocks.backend.security.auth.config;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Helper class to provide a simple mechanism for accessing spring beans in cases where the typical auto-wiring
 * approach cannot be used, for example, within static methods or unmanaged objects.
 *
 */
@Component
public class ApplicationContextUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    private ApplicationContextUtil() {
        // util class
    }

    protected static ApplicationContext getContext() {
        // Returns null if called before Spring has initialised this bean.
        return context;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this when it creates the component and fills the static field, so it stays
        // null until then.
        context = applicationContext;
    }

}
