/*
 * Chooses the auto-configuration classes for the init container from a fixed default list plus
 * classes named in properties, instead of from the usual auto-configuration sources. Spring Boot's
 * import pipeline calls getCandidateConfigurations, then getExclusions, which merges the standard
 * exclude property with the init-specific one, and then logs the final entry in
 * getAutoConfigurationEntry. The enabled property can switch the whole selection off.
 * determineImports reuses the same two methods, and every property read goes through
 * getListFromProperty.
 */
package com.galdalor.buildingblocks.auxiliaryconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigurationImportSelector;
import org.springframework.boot.context.annotation.DeterminableImports;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.ClassUtils;

/**
 * Custom {@link AutoConfigurationImportSelector} to add logs for the final set
 * of auto-configurations.
 */
public class InitContainerAutoConfigurationSelector extends AutoConfigurationImportSelector
    implements DeterminableImports {

  private static final Logger log = LoggerFactory.getLogger(InitContainerAutoConfigurationSelector.class);

  /**
   * Builds the import set without the condition filtering of the normal path: candidates minus
   * exclusions, de-duplicated in insertion order. Null attributes are passed because both
   * overrides ignore them.
   */
  @Override
  public Set<Object> determineImports(AnnotationMetadata metadata) {
    List<String> candidateConfigurations = getCandidateConfigurations(metadata, null);

    Set<String> result = new LinkedHashSet<>(candidateConfigurations);

    result.removeAll(getExclusions(metadata, null)); // NOSONAR impl

    return Collections.unmodifiableSet(result);
  }

  @Override
  protected AutoConfigurationEntry getAutoConfigurationEntry(AnnotationMetadata annotationMetadata) {
    AutoConfigurationEntry autoConfigurationEntry = super.getAutoConfigurationEntry(annotationMetadata);

    if (log.isInfoEnabled()) {
      log.info("Final auto-configurations loaded: \n{}\n\t", autoConfigurationEntry.getConfigurations()
          .stream()
          .collect(Collectors.joining("\n\t")));
    }

    return autoConfigurationEntry;
  }

  /**
   * A missing property counts as true; only an explicit false turns selection off, and the
   * superclass then imports nothing.
   */
  @Override
  protected boolean isEnabled(AnnotationMetadata metadata) {
    return getEnvironment()
        .getProperty(InitContainerConstants.ENABLE_CONFIGURATION_PROPERTY_NAME, Boolean.class, true);
  }

  /**
   * Null is returned because neither override in this class reads annotation attributes.
   */
  @Override
  protected AnnotationAttributes getAttributes(AnnotationMetadata metadata) {
    return null;
  }

  /**
   * Entries that cannot be loaded are dropped rather than failing startup. Example: with include
   * set to DataSourceAutoConfiguration and a class missing from the classpath, the first is
   * skipped as already default and the second is only warned about.
   */
  @Override
  protected List<String> getCandidateConfigurations(AnnotationMetadata metadata, AnnotationAttributes attributes) {

    List<String> imports = new ArrayList<>();
    ClassLoader classLoader = this.getClass().getClassLoader();

    // Defaults come first and keep their declared order, so included classes are always appended
    // after them.
    List<String> presentDefault = InitContainerConstants.DEFAULT_MINIMAL_CONFIGURATION
        .stream()
        .filter(c -> ClassUtils.isPresent(c, classLoader))
        .collect(Collectors.toList());

    imports.addAll(presentDefault);

    // Includes already in the default list are filtered out so they are not added twice.
    List<String> presentInclude = getInitIncludeProperty().stream()
        .filter(c -> !InitContainerConstants.DEFAULT_MINIMAL_CONFIGURATION.contains(c))
        .filter(c -> ClassUtils.isPresent(c, classLoader))
        .collect(Collectors.toList());

    imports.addAll(presentInclude);

    // The include property is read a second time here, only to report the requested names that are
    // missing.
    if (log.isWarnEnabled()) {
      List<String> notFound = getInitIncludeProperty().stream()
          .filter(c -> !InitContainerConstants.DEFAULT_MINIMAL_CONFIGURATION.contains(c))
          .filter(c -> !ClassUtils.isPresent(c, classLoader))
          .collect(Collectors.toList());
      if (!notFound.isEmpty()) {
        log.warn("Requested configuration not available on classpath: \n{}\n\t", notFound.stream()
            .collect(Collectors.joining("\n\t")));
      }
    }

    if (log.isInfoEnabled()) {
      log.info("Initial configuration: \n{}\n\t", imports.stream()
          .collect(Collectors.joining("\n\t")));
    }

    return imports;
  }

  private List<String> getInitIncludeProperty() {
    return getListFromProperty(InitContainerConstants.INCLUDE_CONFIGURATION_PROPERTY_NAME);
  }

  /**
   * The exclude list of the annotation is not consulted; only the standard
   * spring.autoconfigure.exclude property and backbase.init.exclude are used, merged in that order
   * with duplicates removed.
   */
  @Override
  protected Set<String> getExclusions(AnnotationMetadata metadata, AnnotationAttributes attributes) {

    Set<String> exclusions = new LinkedHashSet<>();

    exclusions.addAll(getExcludeAutoConfigurationsProperty());

    exclusions.addAll(getListFromProperty(InitContainerConstants.EXCLUDE_CONFIGURATION_PROPERTY_NAME));

    if (log.isInfoEnabled()) {
      log.info("Requested exclusions: \n{}\n\t", exclusions.stream()
          .collect(Collectors.joining("\n\t")));
    }

    return exclusions;
  }

  /**
   * With no environment the result is empty. The Binder accepts both comma-separated and indexed
   * list forms and yields an empty list when the property is absent.
   */
  private List<String> getListFromProperty(String propertyName) {
    Environment environment = getEnvironment();
    if (environment == null) {
      return Collections.emptyList();
    }
    if (environment instanceof ConfigurableEnvironment) {
      Binder binder = Binder.get(environment);
      return binder.bind(propertyName, String[].class)
          .map(Arrays::asList)
          .orElse(Collections.emptyList());
    }
    // A plain Environment converts a comma-separated value into an array, defaulting to none.
    String[] configs = environment.getProperty(propertyName, String[].class, new String[] {});
    return Arrays.asList(configs);
  }

  @Override
  public int getOrder() {
    // Subtracting one gives this selector slightly higher precedence than the superclass order.
    return super.getOrder() - 1;
  }

  /**
   * The superclass calls this instead of failing when an excluded class is not among the
   * candidates, so a bad exclusion only causes a warning.
   */
  @Override
  protected void handleInvalidExcludes(List<String> invalidExcludes) {
    StringBuilder message = new StringBuilder();
    for (String exclude : invalidExcludes) {
      message.append("\t- ").append(exclude).append(String.format("%n"));
    }
    log.warn("The following classes could not be excluded because they are not"
        + " auto-configuration classes:\n{}", message);
  }
}
