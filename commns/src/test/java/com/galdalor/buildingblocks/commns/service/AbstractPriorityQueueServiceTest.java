/*
 * Tests a service whose worker threads pass queued payloads to a consumer, and the bounded
 * priority queue on its own. In the ordering test, a "block" payload keeps the single worker busy
 * on a latch while four requests queue up, so they are taken in queue order rather than arrival
 * order. Other tests check that a worker count of zero is refused and that destroy stops the
 * worker thread. The last test interrupts a producer that is waiting on a full queue, and checks
 * that it still adds its element, keeps its interrupt flag and logs once.
 */
package com.galdalor.buildingblocks.commns.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdalor.buildingblocks.commns.model.BoundedPriorityBlockingQueue;
import com.galdalor.buildingblocks.commns.model.Priority;
import com.galdalor.buildingblocks.multitenancy.TenantProvider;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class AbstractPriorityQueueServiceTest {

    /**
     * A tenant lookup that returns an empty Optional for every id, handed to each service built
     * here.
     */
    private final TenantProvider tenants = id -> Optional.empty();

    @Test
    void workersTakeHigherPriorityFirstThenEarlierTimestamp() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        // With one worker, processing is serial. While "block" holds that worker, the other
        // payloads can only wait in the queue, so their processing order is decided by priority
        // and the third argument.
        AbstractPriorityQueueService<String> service = new AbstractPriorityQueueService<>(1, payload -> {
            if ("block".equals(payload)) {
                started.countDown();
                awaitQuietly(release);
            } else {
                order.add(payload);
            }
        }, tenants) { };
        service.requestProcessing("block", Priority.LOW, 0L, null);
        // Waits until the worker has taken "block", so none of the next four requests can be
        // picked up before all of them are queued.
        started.await(5, TimeUnit.SECONDS);

        // Requests are queued in mixed order. The expected result is high2 (HIGH, 2), high3 (HIGH,
        // 3), medium1, low1: priority decides first, and within HIGH the smaller third argument
        // comes first.
        List<CompletableFuture<Void>> futures = List.of(
            service.requestProcessing("low1", Priority.LOW, 1L, null),
            service.requestProcessing("high3", Priority.HIGH, 3L, null),
            service.requestProcessing("medium1", Priority.MEDIUM, 1L, null),
            service.requestProcessing("high2", Priority.HIGH, 2L, null));
        release.countDown();
        // Waiting on every future guarantees the order list is complete before it is compared.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).get(5, TimeUnit.SECONDS);

        assertEquals(List.of("high2", "high3", "medium1", "low1"), order);
    }

    @Test
    void refusesWorkerCountZero() {
        Consumer<String> consumer = payload -> { };
        assertThrows(IllegalArgumentException.class, () -> new AbstractPriorityQueueService<>(0, consumer, tenants) { });
    }

    @Test
    void destroyEndsTheWorkers() throws Exception {
        BlockingQueue<Thread> workers = new LinkedBlockingQueue<>();
        // The consumer records the thread it runs on, which is the worker's thread.
        AbstractPriorityQueueService<String> service =
            new AbstractPriorityQueueService<>(1, payload -> workers.add(Thread.currentThread()), tenants) { };
        // Waiting for the first payload guarantees a worker has run and its thread is in the queue
        // before destroy is called.
        service.requestProcessing("a", Priority.LOW, 0L, null).get(5, TimeUnit.SECONDS);
        Thread worker = workers.take();
        service.destroy();
        // The join is bounded to 5 seconds, so a worker that fails to stop fails the isAlive
        // assertion instead of hanging the test.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    void interruptedProducerKeepsWaitingWithoutSpinningAndKeepsTheInterrupt() throws Exception {
        // The logback cast is needed to attach a ListAppender, which records every event the queue
        // logs.
        Logger log = (Logger) LoggerFactory.getLogger(BoundedPriorityBlockingQueue.class);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        log.addAppender(appender);
        BoundedPriorityBlockingQueue<String> queue = new BoundedPriorityBlockingQueue<>(1, String::compareTo);
        // Once "a" is in, the producer's add of "b" is expected to wait until a take frees room.
        queue.add("a", Priority.MEDIUM);
        AtomicBoolean interruptKept = new AtomicBoolean();
        Thread producer = new Thread(() -> {
            queue.add("b", Priority.MEDIUM);
            interruptKept.set(Thread.currentThread().isInterrupted());
        });
        producer.start();
        producer.interrupt();
        // This gives the interrupted producer 300 ms. If add logged on every pass through its
        // wait, more than one event would be recorded, and the assertion at the end would fail.
        Thread.sleep(300);
        assertEquals("a", queue.take());
        producer.join(5000);
        // The appender is detached before the checks, so nothing logged later is counted.
        log.detachAppender(appender);

        assertEquals("b", queue.take());
        assertTrue(interruptKept.get());
        assertEquals(1, appender.list.size());
    }

    /**
     * Waits at most 5 seconds. It restores the interrupt flag instead of throwing, so the consumer
     * lambda can call it without handling a checked exception.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
