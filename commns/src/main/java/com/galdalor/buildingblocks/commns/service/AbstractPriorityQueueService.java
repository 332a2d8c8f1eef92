/*
 * Runs a fixed pool of workers that drain one shared bounded priority queue. requestProcessing
 * wraps each payload with its priority, timestamp and tenant id, enqueues it and hands back the
 * wrapper's future. A worker completes that future after the consumer has run. Subclasses reach
 * the queue through requestQueue, and destroy stops the workers by interrupting their threads.
 */
package com.galdalor.buildingblocks.commns.service;

import com.galdalor.buildingblocks.commns.model.AsyncRequestWrapper;
import com.galdalor.buildingblocks.commns.model.BoundedPriorityBlockingQueue;
import com.galdalor.buildingblocks.commns.model.Priority;
import com.galdalor.buildingblocks.multitenancy.TenantProvider;

import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractPriorityQueueService<T> implements PriorityQueueService<T> {

    /**
     * A negative result puts o1 ahead: a higher priority level comes before a lower one (levels 3
     * and 1 give -1 for the level-3 item), and at equal level the earlier timestamp comes first;
     * if either timestamp is null the two tie at 0.
     */
    final Comparator<AsyncRequestWrapper<T>> asyncRequestWrapperComparator = (o1, o2) -> {
        if (o1.getPriority().getLevel() < o2.getPriority().getLevel()) {
            return 1;
        } else if (o1.getPriority().getLevel() > o2.getPriority().getLevel()) {
            return -1;
        } else if (o1.getTimestamp() != null && o2.getTimestamp() != null) {
            return (o1.getTimestamp() > o2.getTimestamp() ? 1 : -1);
        } else {
            return 0;
        }
    };
    protected final BoundedPriorityBlockingQueue<AsyncRequestWrapper<T>> requestQueue;
    private final ExecutorService executorService;

    /**
     * workerCount must be non-null and positive or the constructor throws before any thread is
     * created; tenantProvider is passed to each worker without a check.
     */
    protected AbstractPriorityQueueService(final Integer workerCount,
                                           final Consumer<T> messageConsumer,
                                           final TenantProvider tenantProvider) {
        Objects.requireNonNull(workerCount, "nWorkers should not be null");
        Objects.requireNonNull(messageConsumer, "messageConsumer should not be null");
        if (workerCount <= 0) {
            throw new IllegalArgumentException(
                "Cannot create AbstractPriorityQueueService with worker count = " + workerCount
            );
        }
        // Capacity is five slots per worker, so 4 workers give a queue of 20.
        requestQueue = new BoundedPriorityBlockingQueue<>(workerCount * 5, asyncRequestWrapperComparator);
        // One pool thread per worker. Each worker loops until interrupted, so no thread is left
        // free for other tasks; destroy interrupts them.
        executorService = Executors.newFixedThreadPool(workerCount);
        // Each worker gets its own run flag, so an interrupt stops only the worker on that thread.
        for (int i = 0; i < workerCount; i++) {
            final PriorityQueueWorker<T> worker = new PriorityQueueWorker<>(
                requestQueue, messageConsumer, new AtomicBoolean(true), tenantProvider
            );
            executorService.execute(worker);
        }
    }

    @Override
    public CompletableFuture<Void> requestProcessing(
        final T payload, final Priority priority, final Long timestamp, final String bbTenantId
    ) {
        final AsyncRequestWrapper<T> asyncRequestWrapper = new AsyncRequestWrapper<>(
            payload, priority, timestamp, bbTenantId
        );

        // When add reports false the caller gets an IllegalStateException instead of a future;
        // otherwise the future completes once a worker has processed the payload.
        if (requestQueue.add(asyncRequestWrapper, priority)) {
            return asyncRequestWrapper.getFutureResponse();
        } else {
            throw new IllegalStateException("Something went wrong when adding an element to the queue");
        }
    }

    @Override
    public int countUnprocessedItems() {
        return requestQueue.countUnprocessedItems();
    }

    @PreDestroy
    public void destroy() {
        executorService.shutdownNow();
    }
}
