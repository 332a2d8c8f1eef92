/*
 * Loops on one pooled thread, taking requests from the shared queue. Each payload is passed to the
 * consumer under the request's tenant, and the request's future is then completed with the
 * outcome. An interrupt while waiting ends the loop.
 */
package com.galdalor.buildingblocks.commns.service;

import com.galdalor.buildingblocks.commns.model.AsyncRequestWrapper;
import com.galdalor.buildingblocks.commns.model.BoundedPriorityBlockingQueue;
import com.galdalor.buildingblocks.multitenancy.Tenant;
import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.galdalor.buildingblocks.multitenancy.TenantProvider;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
class PriorityQueueWorker<T> implements Runnable {

    private final BoundedPriorityBlockingQueue<AsyncRequestWrapper<T>> requestQueue;
    private final Consumer<T> requestConsumer;
    private final AtomicBoolean continueExecution;
    private final TenantProvider tenantProvider;

    @Override
    public void run() {
        log.debug("Running a PriorityQueueWorker instance.");
        do {
            AsyncRequestWrapper<T> request = null;
            try {
                // take blocks until a request arrives; on an interrupt the catch restores the
                // thread's flag and clears the run flag, so request stays null and the loop exits.
                request = requestQueue.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                continueExecution.set(false);
            }

            if (request != null) {
                T payload = request.getPayload();
                // A missing tenant id, or one the provider cannot find, leaves the context set to
                // null.
                Tenant tenant = request.getBbTenantId()
                        .flatMap(tenantProvider::findTenantById)
                        .orElse(null);
                TenantContext.setTenant(tenant);
                try {
                    requestConsumer.accept(payload);
                    request.getFutureResponse().complete(null);
                } catch (RuntimeException e) {
                    // Only runtime exceptions fail the future; a normal return completes it with
                    // null.
                    request.getFutureResponse().completeExceptionally(e);
                } finally {
                    // Clearing in finally keeps the next request on this pooled thread from
                    // inheriting this tenant.
                    TenantContext.clear();
                }
            }
        } while (continueExecution.get());
        log.warn("Worker thread got interrupted");
    }
}
