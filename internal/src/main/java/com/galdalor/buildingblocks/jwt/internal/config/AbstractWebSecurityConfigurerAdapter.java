package com.galdalor.buildingblocks.jwt.internal.config;

import com.galdalor.buildingblocks.jwt.internal.logging.Warnings;
import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;

import java.util.Collections;
import java.util.List;

import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

/**
 * Security configuration base that opens a list of public URLs to everyone.
 */
public abstract class AbstractWebSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWebSecurityConfigurerAdapter.class);

    /**
     * Permits all requests to each of {@link #getCustomPublicUrls()}. A URL that cannot be granted is logged
     * and skipped.
     *
     * @param http the security builder
     */
    protected void configurePublicUrls(HttpSecurity http) {
        for (String url : getCustomPublicUrls()) {
            try {
                http.authorizeRequests().antMatchers(url).permitAll();
            } catch (Exception e) {
                LOGGER.warn(Warnings.CANNOT_GRANT_ACCESS, url, e.getMessage());
            }
        }
    }

    /**
     * Callers are authenticated by their token, not by a user store: the local authentication manager
     * gets no providers, so an exposed authentication manager bean does not resolve to itself.
     *
     * @param auth the local authentication manager builder
     */
    @Override
    protected void configure(AuthenticationManagerBuilder auth) {
        // no user store
    }

    /**
     * URL patterns open to everyone.
     *
     * @return ant patterns, none by default
     */
    protected List<String> getCustomPublicUrls() {
        return Collections.emptyList();
    }

}
