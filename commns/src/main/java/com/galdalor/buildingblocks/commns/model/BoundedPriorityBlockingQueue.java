/*
 * Adds a capacity limit to an unbounded PriorityBlockingQueue by polling: add sleeps in a loop
 * while the queue is full, with a shorter sleep for higher priorities, and then inserts. take
 * blocks until an element is present, and elements come out in the order set by the comparator.
 */
package com.galdalor.buildingblocks.commns.model;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BoundedPriorityBlockingQueue<T> {
    private final int maxCapacity;
    private final PriorityBlockingQueue<T> requestQueue;

    public BoundedPriorityBlockingQueue(int maxCapacity, Comparator<? super T> comparator) {
        this.maxCapacity = maxCapacity;
        // maxCapacity is also the initial capacity here, and PriorityBlockingQueue rejects values
        // below 1 with an IllegalArgumentException.
        this.requestQueue = new PriorityBlockingQueue<>(maxCapacity, comparator);
    }

    public T take() throws InterruptedException {
        return requestQueue.take();
    }

    public boolean add(T data, Priority priority) {
        boolean interrupted = false;
        // The size is re-read on every pass, so the loop ends as soon as take frees a slot; with
        // no consumer it never ends.
        while (requestQueue.size() >= maxCapacity) {
            int timeoutMillis = getDelay(priority);

            try {
                TimeUnit.MILLISECONDS.sleep(timeoutMillis);
            } catch (InterruptedException e) {
                // Keeps waiting for capacity; the interrupt flag is restored once the item is added.
                interrupted = true;
                log.warn("Interrupted exception", e);
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // PriorityBlockingQueue.add always returns true, so the result is true whenever this line
        // is reached.
        return requestQueue.add(data);
    }

    /* Higher priorities wait less between checks for free capacity */
    private int getDelay(Priority priority) {
        // LOW rechecks every 200 ms and HIGH every 1 ms, so when the queue is full a HIGH producer
        // checks about 200 times in the span of one LOW check and usually gets a freed slot first.
        int timeoutMillis = 0;
        switch (priority) {
            case LOW:
                timeoutMillis = 200;
                break;
            case MEDIUM:
                timeoutMillis = 40;
                break;
            case HIGH:
                timeoutMillis = 1;
                break;
            default:
                break;
        }
        return timeoutMillis;
    }

    public int countUnprocessedItems() {
        return requestQueue.size();
    }
}
