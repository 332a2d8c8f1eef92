/*
 * Decides whether an element marked @ConditionalOnEnableDefaultAuthEndpoint is registered. It
 * looks up the beans carrying @EnableDefaultAuthEndpoint: with none there is no match, and with
 * more than one it throws. With exactly one, it matches unless that bean's exclude list contains
 * the endpoint named by the conditional annotation. Because it is evaluated in the
 * bean-registration phase, the annotated bean's definition is already known.
 */
package com.galdalor.buildingblocks.authentication.core.configuration;

import com.galdalor.buildingblocks.authentication.core.AuthEndpoints;
import com.galdalor.buildingblocks.authentication.core.EnableDefaultAuthEndpoint;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.ConfigurationCondition;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class OnEnableDefaultAuthEndpointCondition extends SpringBootCondition
    implements ConfigurationCondition {

  private static final Logger logger = LoggerFactory
      .getLogger(OnEnableDefaultAuthEndpointCondition.class);

  @Override
  public ConfigurationPhase getConfigurationPhase() {
    // REGISTER_BEAN defers evaluation until beans are registered, rather than while configuration
    // classes are parsed, so a class carrying @EnableDefaultAuthEndpoint elsewhere has already
    // been processed.
    return ConfigurationPhase.REGISTER_BEAN;
  }

  @Override
  public ConditionOutcome getMatchOutcome(ConditionContext context,
      AnnotatedTypeMetadata metadata) {

    ConfigurableListableBeanFactory beanFactory = context.getBeanFactory();

    Map<String, Object> beansWithAnnotation = beanFactory
        .getBeansWithAnnotation(EnableDefaultAuthEndpoint.class);

    if (beansWithAnnotation.isEmpty()) {
      return ConditionOutcome.noMatch("Default Auth endpoints are not enabled");
    }

    if (beansWithAnnotation.size() > 1) {
      String errLogMessage = String
          .format("Detected multiple beans %s annotated with '%s'", beansWithAnnotation.keySet(),
              EnableDefaultAuthEndpoint.class.getName());
      logger.error(errLogMessage);

      // Fails startup rather than choosing one of the annotated beans arbitrarily.
      throw new IllegalStateException(errLogMessage);
    }

    // The map holds exactly one entry here, since both the empty and the multiple cases have
    // returned or thrown.
    String beanName = beansWithAnnotation.keySet().iterator().next();

    EnableDefaultAuthEndpoint enableDefaultAuthEndpoint = beanFactory
        .findAnnotationOnBean(beanName, EnableDefaultAuthEndpoint.class);

    AuthEndpoints checkedEndpoint = getAuthEndpoint(metadata);

    // Example: with exclude = {REFRESH}, a check for REFRESH gives noMatch and the element is
    // skipped, while LOGIN matches; with the default empty exclude, every endpoint matches.
    List<AuthEndpoints> exclude = Arrays.asList(enableDefaultAuthEndpoint.exclude());
    if (exclude.contains(checkedEndpoint)) {
      return ConditionOutcome
          .noMatch(String.format("Default Auth endpoint '%s' not enabled", checkedEndpoint));
    }

    return ConditionOutcome
        .match(String.format("Default Auth endpoint '%s' is enabled", checkedEndpoint));
  }

  /**
   * Gets AuthEndpoints from annotation.
   *
   * @param metadata AnnotatedTypeMetadata.
   * @return AuthEndpoints based on metadata.
   */
  private AuthEndpoints getAuthEndpoint(AnnotatedTypeMetadata metadata) {
    // Reads the attributes of the conditional annotation on the element being checked; its only
    // attribute is value, so the filter finds that endpoint.
    Optional<Object> value = metadata.getAnnotationAttributes(
        ConditionalOnEnableDefaultAuthEndpoint.class.getName()).values().stream()
        .filter(attribute -> attribute instanceof AuthEndpoints).findFirst();

    // Thrown if no attribute holds an AuthEndpoints value.
    return (AuthEndpoints) value.orElseThrow(() -> new IllegalStateException(
        String.format("%s annotation must specify condition!",
            ConditionalOnEnableDefaultAuthEndpoint.class.getSimpleName())));
  }
}
