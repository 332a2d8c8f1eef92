package com.galdalor.buildingblocks.commns.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galdalor.buildingblocks.commns.model.Priority;
import com.galdalor.buildingblocks.multitenancy.TenantProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class AbstractPriorityQueueServiceTest {

    private final TenantProvider tenants = id -> Optional.empty();

    @Test
    void workersTakeHigherPriorityFirstThenEarlierTimestamp() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        AbstractPriorityQueueService<String> service = new AbstractPriorityQueueService<>(1, payload -> {
            if ("block".equals(payload)) {
                started.countDown();
                awaitQuietly(release);
            } else {
                order.add(payload);
            }
        }, tenants) { };
        service.requestProcessing("block", Priority.LOW, 0L, null);
        started.await(5, TimeUnit.SECONDS);

        List<CompletableFuture<Void>> futures = List.of(
            service.requestProcessing("low1", Priority.LOW, 1L, null),
            service.requestProcessing("high3", Priority.HIGH, 3L, null),
            service.requestProcessing("medium1", Priority.MEDIUM, 1L, null),
            service.requestProcessing("high2", Priority.HIGH, 2L, null));
        release.countDown();
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).get(5, TimeUnit.SECONDS);

        assertEquals(List.of("high2", "high3", "medium1", "low1"), order);
    }

    @Test
    void refusesWorkerCountZero() {
        Consumer<String> consumer = payload -> { };
        assertThrows(IllegalArgumentException.class, () -> new AbstractPriorityQueueService<>(0, consumer, tenants) { });
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
