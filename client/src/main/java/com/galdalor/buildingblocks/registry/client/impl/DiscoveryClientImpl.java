/*
 * Answers service lookups from an injected Spring discovery client or, when none was given,
 * straight from the Eureka client held by the registry client manager. If the registry is enabled
 * and a Eureka client exists, the constructor starts a single-thread scheduler. On each run the
 * scheduler reads the service names and hands them to every registered listener on a separate
 * async task, whether or not the names changed since the last run. Listeners are wrapped in
 * RegisteredConsumer, which locks and flags a running call so that a busy listener is skipped with
 * a warning. A new listener is also called once at once with the current names, and the scheduler
 * is shut down when the bean is destroyed.
 */
package com.galdalor.buildingblocks.registry.client.impl;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.buildingblocks.registry.client.api.DiscoveryClient;
import com.galdalor.buildingblocks.registry.client.api.RegistryClientManager;
import com.galdalor.buildingblocks.registry.client.logging.Errors;
import com.galdalor.buildingblocks.registry.client.logging.Warnings;
import com.netflix.discovery.EurekaClientConfig;
import com.netflix.discovery.shared.Application;
import com.netflix.discovery.shared.Applications;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;
import org.springframework.util.StringUtils;

@SuppressWarnings("rawtypes")
public class DiscoveryClientImpl implements DiscoveryClient {

    private static final Logger logger = LoggerFactory.getLogger(DiscoveryClientImpl.class);
    private static final String PACKAGE_SEPARATOR = ".";

    /**
     * Only the four-argument constructor sets this; when it stays null, getInstances and
     * getServices fall back to the Eureka client.
     */
    private org.springframework.cloud.client.discovery.DiscoveryClient discoveryClient;

    /**
     * A single thread means two sync runs never overlap, while the listener calls themselves run
     * outside it.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * A concurrent set lets listeners be added and removed while the sync thread iterates over it;
     * equality goes by the wrapped consumer, so registering the same listener twice keeps one
     * entry.
     */
    private final Set<RegisteredConsumer> registeredListeners = ConcurrentHashMap.newKeySet();
    private final EurekaInstanceConfigBean instanceConfigBean;
    private final RegistryClientManager registryClientManager;
    private final String serviceName;

    /**
     * Sync starts only when the properties enable it and the manager has a Eureka client, and
     * starting it then also requires a non-null client config; otherwise a warning is logged and
     * no listener is ever called after its first call.
     */
    public DiscoveryClientImpl(RegistryClientManager registryClientManager, EurekaInstanceConfigBean instanceConfigBean,
            RegistryPropertiesBean registryPropertiesBean) {
        this.registryClientManager = registryClientManager;
        this.instanceConfigBean = instanceConfigBean;
        this.serviceName = instanceConfigBean.getAppname();
        if (registryPropertiesBean.isEnabled() && this.registryClientManager.getEurekaClient() != null) {
            startServiceRegistrySync();
        } else {
            logger.warn(Warnings.REGISTRY_SERVICE_DISABLED);
        }
    }

    /**
     * Here lookups go through the Spring client, but whether the sync loop starts still depends
     * only on the Eureka client being present.
     */
    public DiscoveryClientImpl(RegistryClientManager registryClientManager, EurekaInstanceConfigBean instanceConfigBean,
            RegistryPropertiesBean registryPropertiesBean,
            org.springframework.cloud.client.discovery.DiscoveryClient discoveryClient) {
        this.registryClientManager = registryClientManager;
        this.instanceConfigBean = instanceConfigBean;
        this.serviceName = instanceConfigBean.getAppname();
        this.discoveryClient = discoveryClient;
        if (registryPropertiesBean.isEnabled() && this.registryClientManager.getEurekaClient() != null) {
            startServiceRegistrySync();
        } else {
            logger.warn(Warnings.REGISTRY_SERVICE_DISABLED);
        }
    }

    @Override
    public com.galdalor.buildingblocks.registry.client.api.ServiceInstance getLocalServiceInstance() {
        // Built from the Eureka instance config alone: the Spring client has no local instance.
        return new LocalServiceInstance(instanceConfigBean);
    }

    @Override
    public List<com.galdalor.buildingblocks.registry.client.api.ServiceInstance> getInstances(String serviceId) {
        // StringUtils.isEmpty treats null and "" alike, so both give an immutable empty list
        // without reaching either client.
        if (StringUtils.isEmpty(serviceId)) {
            return Collections.emptyList();
        }
        if (Objects.isNull(discoveryClient)) {
            return getApplicationInstances(serviceId);
        }
        List<com.galdalor.buildingblocks.registry.client.api.ServiceInstance> instances = new ArrayList<>();
        discoveryClient.getInstances(serviceId)
                .forEach(serviceInstance -> instances.add(new EurekaServiceInstance(serviceInstance)));
        return instances;
    }

    /**
     * An unknown service name makes getApplication return null, which gives an empty list; the
     * empty results here are immutable, while a found application yields a new ArrayList.
     */
    private List<com.galdalor.buildingblocks.registry.client.api.ServiceInstance> getApplicationInstances(
            String serviceId) {
        List<com.galdalor.buildingblocks.registry.client.api.ServiceInstance> instances = new ArrayList<>();
        if (Objects.isNull(registryClientManager.getEurekaClient())) {
            return Collections.emptyList();
        }
        Application application = registryClientManager.getEurekaClient().getApplication(serviceId);
        if (Objects.isNull(application)) {
            return Collections.emptyList();
        }
        application.getInstances().forEach(info -> instances.add(new EurekaServiceInstance(info)));
        return instances;
    }

    @Override
    public Set<String> getServices() {
        if (Objects.isNull(discoveryClient)) {
            return getApplications();
        }
        // Names are copied into a new HashSet as the Spring client reports them; only the Eureka
        // fallback below lowercases them.
        return new HashSet<>(discoveryClient.getServices());
    }

    private Set<String> getApplications() {
        if (Objects.isNull(registryClientManager.getEurekaClient())) {
            return Collections.emptySet();
        }
        Applications applications = registryClientManager.getEurekaClient().getApplications();
        if (Objects.isNull(applications)) {
            return Collections.emptySet();
        }
        List<Application> registered = applications.getRegisteredApplications();
        Set<String> names = new HashSet<>();
        for (Application app : registered) {
            // Applications with no instances left are left out, so a service whose last instance
            // went away disappears from the set.
            if (app.getInstances().isEmpty()) {
                continue;
            }
            // Lowercasing merges names that differ only in case, so "ORDERS" and "orders" give one
            // entry.
            names.add(app.getName().toLowerCase());
        }
        return names;
    }

    @Override
    public Consumer<Set<String>> onNextChange(Consumer<Set<String>> listener) {
        // A null listener is neither registered nor called, and the caller gets null back.
        if (listener == null) {
            return null;
        }
        // Frame 0 is getStackTrace, 1 is getCallerInfo and 2 is this method, so index 3 names the
        // code that registered the listener, for example "c.e.w.Foo.init" for
        // com.example.web.Foo.init.
        RegisteredConsumer consumer = new RegisteredConsumer(listener, getCallerInfo(3));
        // add returns false for a listener that is already registered, so a duplicate gets no
        // extra first call; the first call runs synchronously on the caller's thread. The original
        // listener is returned rather than the wrapper, and that is the value removeListener
        // matches against.
        if (registeredListeners.add(consumer)) {
            executeListener(consumer, getServices());
        }
        return listener;
    }

    @Override
    public void removeListener(Consumer<Set<String>> listener) {
        logger.debug("Remove registered listener");
        // The throwaway wrapper has no info and matches by its wrapped consumer only; a null
        // listener makes its constructor throw NullPointerException.
        registeredListeners.remove(new RegisteredConsumer(listener));
    }

    @Override
    public void clearAllListeners() {
        logger.debug("Clear all registered listeners");
        registeredListeners.clear();
    }

    /**
     * Order-independent fingerprint of the registry. Instance id hashes are sorted within each
     * application, and applications are ordered by lowercased name through the TreeMap. Names
     * themselves do not enter the hash, only their order. No Eureka client or no applications
     * gives 1, and so does having no application with instances, since Arrays.hashCode of an
     * empty array is 1.
     */
    @Override
    public int getAppsHashCode() {
        if (Objects.isNull(registryClientManager.getEurekaClient())) {
            return 1;
        }
        Applications applications = registryClientManager.getEurekaClient().getApplications();
        if (applications == null) {
            return 1;
        }
        // The TreeMap keys are lowercased names, so two applications whose names differ only in
        // case share a key, and the one iterated later overwrites the earlier hash.
        Map<String, Integer> names = new TreeMap<>();
        List<Application> registered = applications.getRegisteredApplications();
        for (Application app : registered) {
            if (app.getInstances().isEmpty()) {
                continue;
            }
            List<Integer> instancesHashCode = app.getInstances().stream()
                    .map(instanceInfo -> Objects.hashCode(instanceInfo.getId()))
                    .sorted()
                    .collect(Collectors.toList());
            // Example: instance ids hashing to 7 and 3 are sorted to [3, 7], giving 31 * (31 * 1 +
            // 3) + 7 = 1061; with that single application the result below is 31 * 1 + 1061 =
            // 1092. A null id counts as 0.
            int groupHashCode = Arrays.hashCode(instancesHashCode.toArray(new Integer[instancesHashCode.size()]));
            names.put(app.getName().toLowerCase(), groupHashCode);
        }
        Collection<Integer> instancesHashCode = names.values();
        return Arrays.hashCode(instancesHashCode.toArray(new Integer[instancesHashCode.size()]));
    }

    private void startServiceRegistrySync() {
        EurekaClientConfig clientConfig = registryClientManager.getEurekaClientConfig();
        // The delay reuses Eureka's registry fetch interval; a value of zero or less makes
        // scheduleWithFixedDelay throw IllegalArgumentException in the constructor.
        long intervalSeconds = clientConfig.getRegistryFetchIntervalSeconds();
        // The first run comes after 5 seconds, then each next run comes intervalSeconds after the
        // previous one ends. A run that fails is logged, so the later runs still come.
        scheduler.scheduleWithFixedDelay(serviceRegistryChangeListener(), 5, intervalSeconds, TimeUnit.SECONDS);
        logger.debug("Service registry sync ENABLED with interval {} seconds", intervalSeconds);
    }

    private void stopServiceRegistrySync() {
        if (!scheduler.isShutdown()) {
            logger.debug("Shutting down ServiceRegistrySync");
            // shutdownNow interrupts a run in progress; the wait is capped at one second, and an
            // interrupt during the wait is put back on the thread's flag rather than swallowed.
            scheduler.shutdownNow();
            try {
                scheduler.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread()
                        .interrupt();
            }
        } else {
            logger.debug("ServiceRegistrySync already down");
        }
    }

    private Runnable serviceRegistryChangeListener() {
        return () -> {
            // The scheduler has one thread, so every run renames that same thread to the same
            // name.
            Thread.currentThread()
                    .setName("ServiceRegistrySync:" + serviceName + ":" + Thread.currentThread().getId());
            try {
                serviceRegistryOnChangeExecutor();
            } catch (RuntimeException e) {
                logger.error(Errors.SERVICE_REGISTRY_SYNC_FAILED, new Object[]{serviceName}, e);
            }
        };
    }

    private void serviceRegistryOnChangeExecutor() {
        // The names are read once per run, and every listener's task receives this same set
        // instance.
        Set<String> services = getServices();
        for (RegisteredConsumer consumer : registeredListeners) {
            String info = consumer.getInfo();
            // A listener still busy from an earlier run or from its first call is skipped this
            // time and gets the next run's names instead, so tasks for a slow listener do not pile
            // up.
            if (consumer.isExecuting()) {
                logger.warn(Warnings.LISTENER_IS_IN_EXECUTION_PHASE, info);
                continue;
            }
            // runAsync without an executor uses the default async pool; the future is not kept,
            // and listener failures are logged inside RegisteredConsumer.accept.
            CompletableFuture
                    .runAsync(() -> {
                        Thread.currentThread().setName("ServiceRegistrySyncListener:" + serviceName
                                + ":info=" + info
                                + ":" + Thread.currentThread().getId());
                        executeListener(consumer, services);
                    });
        }
    }

    /**
     * The flag is checked again because a listener may have started between the sync run and the
     * moment this task begins; onNextChange uses this same path for its first call.
     */
    private void executeListener(RegisteredConsumer consumer, Set<String> services) {
        if (consumer.isExecuting()) {
            logger.warn(Warnings.LISTENER_IS_IN_EXECUTION_PHASE, consumer.getInfo());
            return;
        }
        consumer.accept(services);
    }

    @PreDestroy
    private void destroy() {
        stopServiceRegistrySync();
    }

    /**
     * The frame index counts from the getStackTrace frame itself, so callers must pass their own
     * depth plus one.
     */
    private static String getCallerInfo(int frameIndex) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String callerClass = stackTraceElements[frameIndex].getClassName();
        String callerMethod = stackTraceElements[frameIndex].getMethodName();
        return String.format("%s%s%s", shortClassName(callerClass), PACKAGE_SEPARATOR, callerMethod);
    }

    /**
     * Example: "com.example.web.Foo" becomes "c.e.w.Foo"; a name without dots comes back
     * unchanged, and null gives null.
     */
    private static String shortClassName(String className) {
        if (className == null) {
            return null;
        }
        int boundaryIndex = className.lastIndexOf(PACKAGE_SEPARATOR);
        if (boundaryIndex <= -1) {
            return className;
        }
        StringJoiner newClassName = new StringJoiner(PACKAGE_SEPARATOR);
        int startIndex, lastIndex;
        // Abbreviate every package segment to its first letter, keep the simple class name whole
        for (startIndex = 0; (lastIndex = className.indexOf(PACKAGE_SEPARATOR, startIndex)) != -1; startIndex = lastIndex + 1) {
            newClassName.add(className.substring(startIndex, startIndex + 1));
        }
        newClassName.add(className.substring(startIndex));
        return newClassName.toString();
    }

    /**
     * Wraps a listener with the caller info used in log messages, plus a lock and a flag that mark
     * it as running; set membership depends only on the wrapped consumer.
     */
    private static class RegisteredConsumer implements Consumer<Set<String>> {

        private final ReentrantLock isExecutingLock = new ReentrantLock();
        private final Consumer<Set<String>> consumer;
        private final String info;
        /**
         * Written only while the lock is held, but read by isExecuting without it as a quick
         * check.
         */
        private boolean executing;

        RegisteredConsumer(Consumer<Set<String>> consumer, String info) {
            Objects.requireNonNull(consumer, "Consumer can't be null");
            this.consumer = consumer;
            this.info = info;
        }

        RegisteredConsumer(Consumer<Set<String>> consumer) {
            this(consumer, null);
        }

        public boolean isExecuting() {
            return executing;
        }

        public String getInfo() {
            return info;
        }

        @Override
        public void accept(Set<String> services) {
            // The lock keeps calls to one listener one at a time; a second caller that got past
            // the isExecuting check waits here instead of running at the same time.
            isExecutingLock.lock();
            try {
                try {
                    executing = true;
                    consumer.accept(services);
                } catch (Exception e) {
                    logger.error(Errors.REGISTRY_LISTENER_STOP_WITH_ERROR, new Object[]{info}, e);
                } finally {
                    // Cleared in finally, so a failing listener is not skipped forever on later
                    // runs.
                    executing = false;
                }
            } finally {
                isExecutingLock.unlock();
            }
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // A bare Consumer also counts as a match when it equals the wrapped one, which is what
            // lets removal by a fresh wrapper, or by the listener itself, find the stored entry.
            if (object == null || !(object instanceof Consumer)) {
                return false;
            }
            Consumer that;
            if (object instanceof RegisteredConsumer) {
                that = ((RegisteredConsumer) object).consumer;
            } else {
                that = (Consumer) object;
            }
            return consumer.equals(that);
        }

        @Override
        public int hashCode() {
            // Hashes only the wrapped consumer, to match equals, so wrappers around the same
            // listener fall in the same bucket.
            return consumer.hashCode();
        }
    }
}
