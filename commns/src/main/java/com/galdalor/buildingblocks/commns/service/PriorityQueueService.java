/*
 * Submits payloads for prioritized asynchronous processing, returning a future, and reports how
 * many items are still waiting.
 */
package com.galdalor.buildingblocks.commns.service;

import com.galdalor.buildingblocks.commns.model.Priority;

import java.util.concurrent.CompletableFuture;

public interface PriorityQueueService<T> {

    CompletableFuture<Void> requestProcessing(
            T payload, Priority priority, Long timestamp, String bbTenantId);

    int countUnprocessedItems();

}
