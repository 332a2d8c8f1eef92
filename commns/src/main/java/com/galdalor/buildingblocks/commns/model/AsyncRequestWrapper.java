/*
 * Bundles one payload with its priority, arrival timestamp and optional tenant id, together with a
 * future that starts incomplete and signals when processing of that payload ends.
 */
package com.galdalor.buildingblocks.commns.model;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString(exclude = {"futureResponse", "payload"})
public class AsyncRequestWrapper<T> {
    private final CompletableFuture<Void> futureResponse;
    private final T payload;
    private final Priority priority;
    private final Long timestamp;
    private final Optional<String> bbTenantId;

    public AsyncRequestWrapper(T payload, Priority priority, Long timestamp, String bbTenantId) {
        this.payload = payload;
        this.priority = priority;
        this.timestamp = timestamp;
        // Optional.ofNullable turns a missing tenant id into an empty Optional instead of a null
        // field.
        this.bbTenantId = Optional.ofNullable(bbTenantId);
        this.futureResponse = new CompletableFuture<>();
    }
}
