/*
 * Drives the priority stream listener through the test channel binder: JSON byte payloads go in on
 * the low, medium and high priority bindings, and tracking responses come out on
 * commTracking-out-0. The app subclasses the listener with a queue service whose processor records
 * text@tenant in the static PROCESSED queue and throws on the text fail, while the text retry
 * throws RetryableException before anything is queued. Tests check success and failure tracking,
 * the tenant header on responses, which messages are dropped unprocessed, and that the sender
 * reports failure once its subscriber is gone. PROCESSED is shared by all tests, so a leftover
 * entry would break the size check in the discard test.
 */
package com.galdalor.buildingblocks.commns.listener;

import static com.galdalor.buildingblocks.commns.model.ProcessingStatus.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.galdalor.buildingblocks.commns.exception.RetryableException;
import com.galdalor.buildingblocks.commns.model.Priority;
import com.galdalor.buildingblocks.commns.model.TrackingResponse;
import com.galdalor.buildingblocks.commns.service.AbstractPriorityQueueService;
import com.galdalor.buildingblocks.commns.service.MessageSenderService;
import com.galdalor.buildingblocks.commns.service.TrackingService;
import com.galdalor.buildingblocks.multitenancy.Tenant;
import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.galdalor.buildingblocks.multitenancy.TenantProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.cloud.stream.binder.test.InputDestination;
import org.springframework.cloud.stream.binder.test.OutputDestination;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

@SpringBootTest(classes = CommnsStreamListenerTest.App.class, webEnvironment = WebEnvironment.NONE,
    properties = "spring.cloud.function.definition=commLowPriority;commMediumPriority;commHighPriority;commTracking")
@Import(TestChannelBinderConfiguration.class)
class CommnsStreamListenerTest {

    static final BlockingQueue<String> PROCESSED = new LinkedBlockingQueue<>();
    /**
     * Only t1 is a known tenant; any other id resolves to empty.
     */
    static final TenantProvider TENANTS = id -> "t1".equals(id) ? Optional.of(new Tenant(id)) : Optional.empty();

    @Autowired
    private InputDestination input;
    @Autowired
    private OutputDestination output;
    private final ObjectMapper objectMapper = new ObjectMapper();

    public static class Payload {
        public String text;
    }

    static class QueueService extends AbstractPriorityQueueService<Payload> {
        QueueService() {
            super(1, payload -> {
                if ("fail".equals(payload.text)) {
                    throw new IllegalStateException("cannot");
                }
                // The tenant is read from TenantContext while processing runs, or - when none is
                // set, so the result shows which tenant the listener applied.
                PROCESSED.add(payload.text + "@" + TenantContext.getTenant().map(Tenant::getId).orElse("-"));
            }, TENANTS);
        }

        @Override
        public CompletableFuture<Void> requestProcessing(Payload payload, Priority priority, Long timestamp,
            String bbTenantId) {
            // Thrown before the payload reaches the queue, so the processor never sees retry.
            if ("retry".equals(payload.text)) {
                throw new RetryableException("later");
            }
            return super.requestProcessing(payload, priority, timestamp, bbTenantId);
        }
    }

    @EnableAutoConfiguration
    @Configuration(proxyBeanMethods = false)
    static class App extends CommnsAbstractMessagesStreamListener<Payload> {
        App(AbstractPriorityQueueService<Payload> queueService, TrackingService trackingService,
            ObjectMapper objectMapper, MessageSenderService messageSenderService) {
            super(queueService, trackingService, objectMapper, messageSenderService, TENANTS);
        }

        /**
         * Static, so the queue bean can be created without an App instance, which itself needs
         * that bean in its constructor.
         */
        @Bean
        static QueueService queueService() {
            return new QueueService();
        }
    }

    @Test
    void processesMessagesOfEachPriorityAndTracksTheOutcome() throws Exception {
        // t1 is known, so processing runs under it and the response carries bbTenantId t1.
        send("commHighPriority", "{\"text\":\"hello\"}", Map.of("trackingId", "1", "bbTenantId", "t1"));
        assertTracked("1", "SUCCESS", "t1");
        assertEquals("hello@t1", PROCESSED.poll(5, TimeUnit.SECONDS));

        // fail throws in the processor, giving FAILED; with no tenant header, the response has
        // none either.
        send("commMediumPriority", "{\"text\":\"fail\"}", Map.of("trackingId", "2"));
        assertTracked("2", "FAILED", null);
        // A payload that is not JSON also ends FAILED, and is still tagged with its tenant.
        send("commLowPriority", "not json", Map.of("trackingId", "3", "bbTenantId", "t1"));
        assertTracked("3", "FAILED", "t1");
    }

    @Test
    void discardsMessagesWithoutTrackingIdExpiredUnreadableExpiryOrOfAnUnknownTenant() throws Exception {
        String future = LocalDateTime.now().plusHours(1).toString();
        // Expected to be dropped: a has no trackingId, b has expired, c names an unknown tenant,
        // and z's expiry has a trailing Z that LocalDateTime does not accept; none gets a tracking
        // response, so the first response read belongs to d.
        send("commHighPriority", "{\"text\":\"a\"}", Map.of("expiresAt", future));
        send("commHighPriority", "{\"text\":\"b\"}",
            Map.of("trackingId", "b", "expiresAt", LocalDateTime.now().minusMinutes(1).toString()));
        send("commHighPriority", "{\"text\":\"c\"}", Map.of("trackingId", "c", "bbTenantId", "t2"));
        send("commHighPriority", "{\"text\":\"z\"}", Map.of("trackingId", "z", "expiresAt", future + "Z"));
        send("commHighPriority", "{\"text\":\"d\"}", Map.of("trackingId", "d", "expiresAt", future));

        assertTracked("d", "SUCCESS", null);
        assertEquals("d@-", PROCESSED.poll(5, TimeUnit.SECONDS));
        // An empty queue after d shows that none of the dropped messages reached the processor.
        assertEquals(0, PROCESSED.size());
    }

    @Test
    void retryableExceptionFailsTheMessageAndTheStreamGoesOn() throws Exception {
        // retry is tracked as FAILED, and the next message on the same binding still succeeds.
        send("commLowPriority", "{\"text\":\"retry\"}", Map.of("trackingId", "r1"));
        assertTracked("r1", "FAILED", null);
        send("commLowPriority", "{\"text\":\"after\"}", Map.of("trackingId", "r2"));
        assertTracked("r2", "SUCCESS", null);
        assertEquals("after@-", PROCESSED.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void sendFailsOnceTheTrackingSubscriberHasCancelled() {
        MessageSenderService sender = new MessageSenderService();
        // Disposing the only subscriber leaves the sink with none; send must then return false,
        // and the preemptive 5-second timeout fails the test if it blocks instead.
        sender.getSink().asFlux().subscribe().dispose();
        Message<TrackingResponse> message = MessageBuilder.withPayload(new TrackingResponse("1", SUCCESS)).build();
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> sender.send(message)));
    }

    private void send(String binding, String payload, Map<String, Object> headers) {
        // Payloads go in as bytes with the given headers on the name-in-0 binding.
        input.send(MessageBuilder.withPayload(payload.getBytes()).copyHeaders(headers).build(), binding + "-in-0");
    }

    private void assertTracked(String trackingId, String status, String tenantId) throws Exception {
        // The response body must hold exactly trackingId and status; a null tenantId means the
        // bbTenantId header must be absent.
        Message<byte[]> tracking = output.receive(5000, "commTracking-out-0");
        Map<?, ?> response = objectMapper.readValue(tracking.getPayload(), Map.class);
        assertEquals(Map.of("trackingId", trackingId, "status", status), response);
        assertEquals(tenantId, tracking.getHeaders().get("bbTenantId"));
    }
}
