/*
 * Receives JSON string messages on three per-priority input streams, drops unusable ones, turns
 * the rest into the subclass's payload type and hands them to the priority queue service, then
 * records each outcome through the tracking service. processMessage is the shared path: mapHeaders
 * reads the trackingId, expiresAt and tenant headers, shouldDiscardMessage applies the filters,
 * and processWithExceptionHandling and processFutureResult turn deserialization errors,
 * synchronous exceptions and failed futures into a FAILED tracking call instead of an error
 * signal. A fourth bean publishes the message sender's sink as an outgoing flux of tracking
 * responses.
 */
package com.galdalor.buildingblocks.commns.listener;

import static com.galdalor.buildingblocks.commns.model.Priority.HIGH;
import static com.galdalor.buildingblocks.commns.model.Priority.LOW;
import static com.galdalor.buildingblocks.commns.model.Priority.MEDIUM;
import static com.galdalor.buildingblocks.commns.model.ProcessingStatus.FAILED;
import static com.galdalor.buildingblocks.commns.model.ProcessingStatus.SUCCESS;

import com.galdalor.buildingblocks.commns.exception.RetryableException;
import com.galdalor.buildingblocks.commns.model.CommnsMessageHeaders;
import com.galdalor.buildingblocks.commns.model.Priority;
import com.galdalor.buildingblocks.commns.model.TrackingResponse;
import com.galdalor.buildingblocks.commns.service.AbstractPriorityQueueService;
import com.galdalor.buildingblocks.commns.service.MessageSenderService;
import com.galdalor.buildingblocks.commns.service.TrackingService;
import com.galdalor.buildingblocks.commns.utils.DateUtils;
import com.galdalor.buildingblocks.multitenancy.TenantProvider;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.core.GenericTypeResolver;
import org.springframework.messaging.Message;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * Main abstract class to define new message listeners. Each extending class
 * supplies the generic type the JSON payload is deserialized into.
 * This functional listener binds to the following DTO types:
 * Input: {@link Flux}<{@link Message}<String>>
 * Output: {@link Supplier}<{@link Flux}<{@link Message}<{@link TrackingResponse}>>>
 * @param <T> Request Payload
 */

@Slf4j
public abstract class CommnsAbstractMessagesStreamListener<T> {
    /**
     * Header key for the tenant id, read in mapHeaders alongside the literal trackingId and
     * expiresAt keys.
     */
    public static final String TID_HEADER_NAME = "bbTenantId";

    private final AbstractPriorityQueueService<T> priorityQueueService;
    private final TrackingService trackingService;
    private final Class<T> typeClass;
    private final ObjectMapper objectMapper;
    private final MessageSenderService messageSenderService;
    private final TenantProvider tenantProvider;

    @SuppressWarnings("unchecked")
    public CommnsAbstractMessagesStreamListener(AbstractPriorityQueueService<T> priorityQueueService,
                                                TrackingService trackingService,
                                                ObjectMapper objectMapper,
                                                MessageSenderService messageSenderService,
                                                TenantProvider tenantProvider) {
        this.priorityQueueService = priorityQueueService;
        this.trackingService = trackingService;
        // Resolves T from the concrete subclass's declaration, so a subclass such as one extending
        // this class with OrderDto makes typeClass OrderDto.class; the subclass must bind T to a
        // concrete type for this to resolve.
        this.typeClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(this.getClass(), CommnsAbstractMessagesStreamListener.class);
        this.objectMapper = objectMapper;
        this.messageSenderService = messageSenderService;
        this.tenantProvider = tenantProvider;
    }

    /**
     * The three consumer beans differ only in the Priority they pass on; each subscribes to its
     * own stream, and flatMap lets several messages of one priority be processed at once, so
     * completion order within a priority is not fixed.
     */
    @Bean
    public Consumer<Flux<Message<String>>> commLowPriority() {
        return msgFlux -> msgFlux
                .flatMap(msg -> processMessage(msg, LOW))
                .subscribeOn(Schedulers.boundedElastic())
                .subscribe();
    }

    @Bean
    public Consumer<Flux<Message<String>>> commMediumPriority() {
        return msgFlux -> msgFlux
                .flatMap(msg -> processMessage(msg, MEDIUM))
                .subscribeOn(Schedulers.boundedElastic())
                .subscribe();
    }

    @Bean
    public Consumer<Flux<Message<String>>> commHighPriority() {
        return msgFlux -> msgFlux
                .flatMap(msg -> processMessage(msg, HIGH))
                .subscribeOn(Schedulers.boundedElastic())
                .subscribe();
    }

    @Bean
    public Supplier<Flux<Message<TrackingResponse>>> commTracking() {
        // The method reference binds to the sink instance returned when this bean method runs, so
        // later changes to what getSink returns are not seen by this supplier.
        return messageSenderService.getSink()::asFlux;
    }

    /**
     * Process the received message
     */
    protected Mono<Void> processMessage(Message<String> msg, Priority priority) {
        log.debug("Received msg.headers {}, msg.payload {}", msg.getHeaders(), msg.getPayload());
        CommnsMessageHeaders commnsHeaders = mapHeaders(msg);
        log.debug("Extracted headers {}", commnsHeaders);
        String trackingId = commnsHeaders.getTrackingId();
        log.debug("Received msg with trackingId {} and priority {} tenant {}", trackingId, priority, commnsHeaders.getBbTenantId());

        // Discarded messages complete empty without any tracking call, so no SUCCESS or FAILED
        // status is recorded for them.
        if (shouldDiscardMessage(commnsHeaders)) {
            /* Messages without trackingId, expired messages and messages for unknown tenants are discarded */
            return Mono.empty();
        }
        try {
            // Deserialization happens before the queue is involved, so a payload that does not
            // match typeClass never reaches requestProcessing.
            T payload = objectMapper.readValue(msg.getPayload(), typeClass);
            return processWithExceptionHandling(payload, trackingId, priority, msg.getHeaders().getTimestamp(), commnsHeaders.getBbTenantId());
        } catch (JsonProcessingException e) {
            log.error("Cannot deserialize payload to {}.", typeClass.getCanonicalName());
            // The FAILED tracking call runs only when flatMap subscribes to this Mono, and
            // returning null makes the Mono complete empty rather than emit a value.
            return Mono.fromSupplier(() -> {
                trackingService.track(trackingId, commnsHeaders.getBbTenantId(), FAILED);
                return null;
            });
        }
    }

    /**
     * Handle several exceptions that can occur when requesting processing for payload
     */
    private Mono<Void> processWithExceptionHandling(T payload, String trackingId, Priority priority, Long timestamp, String bbTenantId) {
        try {
            // requestProcessing can throw before returning a future; those exceptions are caught
            // below, while failures inside the future are handled in processFutureResult.
            CompletableFuture<Void> completableFuture = priorityQueueService.requestProcessing(payload, priority, timestamp, bbTenantId);
            return processFutureResult(trackingId, bbTenantId, completableFuture);
        } catch (RetryableException e) {
            log.warn("There was a retryable exception when processing the message {}. Message will be failed, so its sender can retry it.", trackingId, e);
            // An error signal would end this priority's stream, so it is tracked as FAILED instead.
            return Mono.fromSupplier(() -> {
                trackingService.track(trackingId, bbTenantId, FAILED);
                return null;
            });
        } catch (Exception e) {
            log.warn("There was an exception when processing the message {}. Message will be failed.", trackingId, e);
            return Mono.fromSupplier(() -> {
                trackingService.track(trackingId, bbTenantId, FAILED);
                return null;
            });
        }
    }

    private Mono<Void> processFutureResult(String trackingId, String bbTenantId, CompletableFuture<Void> completableFuture) {
        // handle maps both normal and exceptional completion to a null result, so the Mono always
        // completes empty and an exception from the processing never reaches the priority stream;
        // tracking runs on whichever thread completes the future.
        return Mono.fromFuture(completableFuture.handle((unusedVoid, throwable) -> {
            if (throwable != null) {
                log.error("Received error", throwable);
                trackingService.track(trackingId, bbTenantId, FAILED);
            } else {
                trackingService.track(trackingId, bbTenantId, SUCCESS);
            }
            return null;
        }));
    }

    /**
     * Maps headers required to process message
     */
    private CommnsMessageHeaders mapHeaders(Message<?> message) {
        // A header that is absent yields a null field, which shouldDiscardMessage treats as
        // missing for trackingId and expiresAt and as no tenant for the tenant id.
        return new CommnsMessageHeaders(
                (String) message.getHeaders().get("trackingId"),
                (String) message.getHeaders().get("expiresAt"),
                (String) message.getHeaders().get(TID_HEADER_NAME));
    }

    private boolean shouldDiscardMessage(CommnsMessageHeaders commnsHeaders) {
        String trackingId = commnsHeaders.getTrackingId();
        String expiresAt = commnsHeaders.getExpiresAt();
        // isEmpty is true for both null and an empty string, so either form discards the message.
        if (StringUtils.isEmpty(trackingId)) {
            log.error("trackingId header is missing. Message won't be processed");
            return true;
        }
        // A missing expiresAt means the message never expires. One that cannot be read discards the
        // message rather than ending this priority's stream.
        try {
            if (StringUtils.isEmpty(expiresAt)) {
                log.debug("expiresAt header not included in message with trackingId {}", trackingId);
            } else if (DateUtils.fromStr(expiresAt).isBefore(LocalDateTime.now())) {
                log.debug("Message is expired and won't be processed. trackingId: {}, expiresAt: {}", trackingId, expiresAt);
                return true;
            }
        } catch (DateTimeParseException e) {
            log.error("expiresAt header {} cannot be read. Message with trackingId {} won't be processed", expiresAt, trackingId);
            return true;
        }
        // A null tenant id skips the lookup and the message is kept; only a tenant id that the
        // provider does not find causes a discard.
        if (commnsHeaders.getBbTenantId() != null && tenantProvider.findTenantById(commnsHeaders.getBbTenantId()).isEmpty()) {
            log.debug("Received tenant id {} for message {}, but it wasn't valid", commnsHeaders.getBbTenantId(), trackingId);
            return true;
        }

        return false;
    }
}
