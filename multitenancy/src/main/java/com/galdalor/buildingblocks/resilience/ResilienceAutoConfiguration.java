/*
 * Installs a Hystrix concurrency strategy that passes each command's callable through every
 * CallableWrapperSupplier bean and then through the strategy Hystrix already had, so values bound
 * to the submitting thread are restored on the pool thread. The constructor captures the current
 * plugins, resets Hystrix, registers the wrapping strategy and then registers the captured event
 * notifier, metrics publisher, properties strategy and execution hook again, so only the
 * concurrency strategy changes. Spring builds it only when Hystrix is on the classpath and a
 * supplier bean exists.
 */
package com.galdalor.buildingblocks.resilience;

import com.netflix.hystrix.Hystrix;
import com.netflix.hystrix.HystrixThreadPoolKey;
import com.netflix.hystrix.HystrixThreadPoolProperties;
import com.netflix.hystrix.strategy.HystrixPlugins;
import com.netflix.hystrix.strategy.concurrency.HystrixConcurrencyStrategy;
import com.netflix.hystrix.strategy.concurrency.HystrixRequestVariable;
import com.netflix.hystrix.strategy.concurrency.HystrixRequestVariableLifecycle;
import com.netflix.hystrix.strategy.eventnotifier.HystrixEventNotifier;
import com.netflix.hystrix.strategy.executionhook.HystrixCommandExecutionHook;
import com.netflix.hystrix.strategy.metrics.HystrixMetricsPublisher;
import com.netflix.hystrix.strategy.properties.HystrixProperty;
import com.netflix.hystrix.strategy.properties.HystrixPropertiesStrategy;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;

/**
 * Makes Hystrix run the work of each command and collapser with every {@link CallableWrapperSupplier}
 * bean applied.
 */
@Configuration
@ConditionalOnClass(Hystrix.class)
@ConditionalOnBean(CallableWrapperSupplier.class)
public class ResilienceAutoConfiguration {

    /**
     * Registers the wrapping strategy around the one Hystrix has; Hystrix takes a plugin only once,
     * so the plugins are reset and registered again.
     */
    public ResilienceAutoConfiguration(List<CallableWrapperSupplier<?>> callableWrapperSuppliers) {
        HystrixPlugins plugins = HystrixPlugins.getInstance();
        // All five plugins are read before the reset, because the reset drops whatever was
        // registered; each captured object is put back below.
        HystrixConcurrencyStrategy delegate = plugins.getConcurrencyStrategy();
        HystrixEventNotifier eventNotifier = plugins.getEventNotifier();
        HystrixMetricsPublisher metricsPublisher = plugins.getMetricsPublisher();
        HystrixPropertiesStrategy propertiesStrategy = plugins.getPropertiesStrategy();
        HystrixCommandExecutionHook commandExecutionHook = plugins.getCommandExecutionHook();
        HystrixPlugins.reset();
        plugins = HystrixPlugins.getInstance();
        plugins.registerConcurrencyStrategy(
            new CallableWrapperConcurrencyStrategy(delegate, callableWrapperSuppliers));
        plugins.registerEventNotifier(eventNotifier);
        plugins.registerMetricsPublisher(metricsPublisher);
        plugins.registerPropertiesStrategy(propertiesStrategy);
        plugins.registerCommandExecutionHook(commandExecutionHook);
    }

    /**
     * Every method but wrapCallable forwards unchanged to the captured strategy, so thread pools,
     * queues and request variables are still created exactly as before the reset.
     */
    static class CallableWrapperConcurrencyStrategy extends HystrixConcurrencyStrategy {

        private final HystrixConcurrencyStrategy delegate;
        private final List<CallableWrapperSupplier<?>> callableWrapperSuppliers;

        CallableWrapperConcurrencyStrategy(HystrixConcurrencyStrategy delegate,
            List<CallableWrapperSupplier<?>> callableWrapperSuppliers) {
            this.delegate = delegate;
            this.callableWrapperSuppliers = callableWrapperSuppliers;
        }

        @Override
        public <T> Callable<T> wrapCallable(Callable<T> callable) {
            Callable<T> wrapped = callable;
            // Each supplier reads its value when wrap is called, and each later supplier wraps the
            // earlier result. With suppliers [A, B] the result is B(A(callable)), so on the pool
            // thread B restores first, then A, the callable runs, A clears and B clears last. The
            // delegate's own wrapping goes outermost.
            for (CallableWrapperSupplier<?> supplier : callableWrapperSuppliers) {
                wrapped = supplier.wrap(wrapped);
            }
            // Handing the wrapped callable to the delegate keeps whatever wrapping the previous
            // strategy did.
            return delegate.wrapCallable(wrapped);
        }

        @Override
        public ThreadPoolExecutor getThreadPool(HystrixThreadPoolKey threadPoolKey,
            HystrixProperty<Integer> corePoolSize, HystrixProperty<Integer> maximumPoolSize,
            HystrixProperty<Integer> keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            return delegate.getThreadPool(threadPoolKey, corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue);
        }

        @Override
        public ThreadPoolExecutor getThreadPool(HystrixThreadPoolKey threadPoolKey,
            HystrixThreadPoolProperties threadPoolProperties) {
            return delegate.getThreadPool(threadPoolKey, threadPoolProperties);
        }

        @Override
        public BlockingQueue<Runnable> getBlockingQueue(int maxQueueSize) {
            return delegate.getBlockingQueue(maxQueueSize);
        }

        @Override
        public <T> HystrixRequestVariable<T> getRequestVariable(HystrixRequestVariableLifecycle<T> rv) {
            return delegate.getRequestVariable(rv);
        }
    }
}
