/*
 * Binds the auth.* settings. publicUrls starts with four actuator paths, which stay public unless
 * auth.public-urls is set.
 */
package com.galdalor.buildingblocks.authentication.core.configuration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "auth")
public class AuthProperties {

  private List<String> publicUrls = new ArrayList<>();

  public AuthProperties() {
    publicUrls.add("/actuator/health/**");
    publicUrls.add("/actuator/info");
    publicUrls.add("/actuator/metrics");
    publicUrls.add("/actuator/prometheus");
  }

  public List<String> getPublicUrls() {
    return publicUrls;
  }

  /**
   * Spring Boot binds a configured auth.public-urls by replacing this list as a whole, so the
   * actuator defaults are dropped unless they are listed again.
   */
  public void setPublicUrls(List<String> publicUrls) {
    this.publicUrls = publicUrls;
  }

}
