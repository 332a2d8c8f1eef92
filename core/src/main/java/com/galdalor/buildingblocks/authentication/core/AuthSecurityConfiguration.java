/*
 * Default Spring Security setup, used only when no other WebSecurityConfigurerAdapter bean exists.
 * It makes the application stateless: basic auth, form login and logout are disabled, frames are
 * allowed from the same origin, and the shared CSRF configurer is applied. A filter that consumes
 * internal JWTs is added, and every request must then be authenticated except the public URLs.
 * getCustomPublicUrls supplies those URLs to the base class: the four default auth paths plus the
 * auth.public-urls list.
 */
package com.galdalor.buildingblocks.authentication.core;

import com.galdalor.buildingblocks.authentication.core.configuration.AuthProperties;
import com.galdalor.buildingblocks.authentication.core.filter.AuthInternalJwtConsumerFilter;
import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;
import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumerConfiguration;
import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumerProperties;
import com.galdalor.buildingblocks.jwt.internal.config.AbstractWebSecurityConfigurerAdapter;
import com.galdalor.buildingblocks.security.csrf.CsrfWebSecurityConfigurer;
import com.galdalor.buildingblocks.security.csrf.DisableAutoCsrfWebSecurityConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;

@EnableWebSecurity
@DisableAutoCsrfWebSecurityConfiguration
@ConditionalOnMissingBean(WebSecurityConfigurerAdapter.class)
@Import({InternalJwtConsumerConfiguration.class,
    AuthProperties.class
})
public class AuthSecurityConfiguration extends AbstractWebSecurityConfigurerAdapter {

  private static final Logger logger = LoggerFactory.getLogger(AuthSecurityConfiguration.class);


  @Autowired
  private ServletContext servletContext;

  @Autowired
  private InternalJwtConsumer tokenConsumer;

  @Autowired
  private InternalJwtConsumerProperties tokenProperties;

  @Autowired
  private AuthProperties authProperties;

  @Override
  protected void configure(HttpSecurity http) throws Exception {
    logger.debug("Applying default security configuration");

    http.apply(CsrfWebSecurityConfigurer.configuration());

    http.httpBasic().disable()
        .headers().frameOptions().sameOrigin().and()
        .formLogin().disable()
        .logout().disable()
        .sessionManagement()
        .sessionCreationPolicy(SessionCreationPolicy.STATELESS);

    // Kept ahead of the anyRequest() rule below, because Spring Security accepts no further
    // request matchers once anyRequest() is set.
    configurePublicUrls(http);

    // Placed before AbstractPreAuthenticatedProcessingFilter so that it runs earlier in the chain
    // and can set up authentication from the internal token first.
    http.addFilterBefore(
        new AuthInternalJwtConsumerFilter(servletContext, new ArrayList<>(), tokenConsumer,
            tokenProperties), AbstractPreAuthenticatedProcessingFilter.class);

    http
        .authorizeRequests()
        .anyRequest()
        .authenticated();

    http.csrf()
        .ignoringAntMatchers(AuthEndpoints.LOGIN.getPath() + "*/**");

    http.csrf()
        .ignoringAntMatchers(AuthEndpoints.LOGOUT.getPath() + "*/**");

  }

  // Publishes the manager built by the adapter under the bean name "authenticationManager" so that
  // other components can inject it.
  @Override
  @Bean(name = "authenticationManager")
  public AuthenticationManager authenticationManagerBean() throws Exception {
    return super.authenticationManagerBean();
  }

  @Override
  protected List<String> getCustomPublicUrls() {
    logger.debug("Applying default security configuration fro public URL");
    // With the default properties the result is "/login", "/logout", "/status", "/refresh", then
    // the four actuator paths from AuthProperties.
    List<String> publicUrls = new LinkedList<>();
    //Add all default Authendpoints.
    for (AuthEndpoints authEndpoint : AuthEndpoints.values()) {
      publicUrls.add(authEndpoint.getPath());
    }

    //Add auth.public-urls
    publicUrls.addAll(authProperties.getPublicUrls());

    return publicUrls;
  }

}
