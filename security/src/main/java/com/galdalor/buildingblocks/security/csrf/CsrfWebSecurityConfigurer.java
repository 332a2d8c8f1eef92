package com.galdalor.buildingblocks.security.csrf;

import org.springframework.security.config.annotation.SecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;

/**
 * Turns CSRF protection on for a service that keeps no HTTP session: the token is kept in the
 * XSRF-TOKEN cookie and must be sent back in the X-XSRF-TOKEN header.
 */
public final class CsrfWebSecurityConfigurer extends SecurityConfigurerAdapter<DefaultSecurityFilterChain, HttpSecurity> {

    private CsrfWebSecurityConfigurer() {
    }

    /**
     * Gets a configurer for {@code http.apply(...)}.
     *
     * @return the configurer
     */
    public static CsrfWebSecurityConfigurer configuration() {
        return new CsrfWebSecurityConfigurer();
    }

    @Override
    public void init(HttpSecurity http) throws Exception {
        http.csrf().csrfTokenRepository(CookieCsrfTokenRepository.withHttpOnlyFalse());
    }

}
