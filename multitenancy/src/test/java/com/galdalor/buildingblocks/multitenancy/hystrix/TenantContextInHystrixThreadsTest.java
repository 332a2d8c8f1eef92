/*
 * Starts Spring with auto-configuration and multi-tenancy enabled, then runs a Hystrix command to
 * check two things. The tenant bound on the test thread must be visible inside run() on a pool
 * thread, and that pool thread must hold no tenant once the command has finished. The command's
 * pool has a single core thread, so a task submitted to its executor afterwards runs on the same
 * thread the command used.
 */
package com.galdalor.buildingblocks.multitenancy.hystrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.galdalor.buildingblocks.multitenancy.Tenant;
import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixThreadPool;
import com.netflix.hystrix.HystrixThreadPoolProperties;

import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;

@SpringBootTest(classes = TenantContextInHystrixThreadsTest.App.class, webEnvironment = WebEnvironment.NONE,
    properties = "backbase.multi-tenancy.enabled=true")
class TenantContextInHystrixThreadsTest {

    @EnableAutoConfiguration
    static class App {
    }

    @AfterEach
    void clear() {
        TenantContext.clear();
    }

    @Test
    void hystrixCommandSeesTheCallersTenantAndItsThreadHoldsNoneAfterwards() throws Exception {
        Tenant tenant = new Tenant("t1");
        TenantContext.setTenant(tenant);
        TenantCommand command = new TenantCommand();

        assertEquals(Optional.of(tenant), command.execute());
        // A different thread name shows that run() did not run on the caller's thread, so the
        // tenant it returned must have been carried across by the wrapping strategy.
        assertNotEquals(Thread.currentThread().getName(), command.threadName);
        // queued behind the command on the pool's single thread
        assertEquals(Optional.empty(), command.threadPool().getExecutor().submit(TenantContext::getTenant).get());
        // Clearing the pool thread does not touch the caller's own binding.
        assertEquals(Optional.of(tenant), TenantContext.getTenant());
    }

    static class TenantCommand extends HystrixCommand<Optional<Tenant>> {

        private String threadName;

        TenantCommand() {
            // Core size 1 and max queue size 1 make the pool single-threaded, which the later
            // executor check relies on to land on the command's thread.
            super(Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey("tenant"))
                .andThreadPoolPropertiesDefaults(HystrixThreadPoolProperties.Setter().withCoreSize(1).withMaxQueueSize(1)));
        }

        @Override
        protected Optional<Tenant> run() {
            threadName = Thread.currentThread().getName();
            return TenantContext.getTenant();
        }

        /**
         * Exposes HystrixCommand's protected threadPool field so the test can reach the pool's
         * executor.
         */
        HystrixThreadPool threadPool() {
            return threadPool;
        }
    }
}
