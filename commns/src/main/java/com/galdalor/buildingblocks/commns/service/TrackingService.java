package com.galdalor.buildingblocks.commns.service;

import com.galdalor.buildingblocks.commns.model.ProcessingStatus;
import com.galdalor.buildingblocks.commns.model.TrackingResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Service;

@Slf4j
@RequiredArgsConstructor
@Service
public class TrackingService {

    private final MessageSenderService messageSenderService;

    public void track(String trackingId, String bbTenantId, ProcessingStatus processingStatus) {
        log.debug("Sending back the tracking status for trackingId {}, tenantId {}, status {}", trackingId, bbTenantId, processingStatus);
        MessageBuilder<TrackingResponse> messageBuilder = MessageBuilder.withPayload(
                new TrackingResponse(trackingId, processingStatus));

        // A null tenant produces a message with no bbTenantId header at all.
        if (bbTenantId != null) {
            messageBuilder.setHeader("bbTenantId", bbTenantId);
        }
        // send blocks until the emit succeeds and returns false when interrupted or when the sink
        // no longer takes messages. Here that failure is logged, not rethrown.
        if (!messageSenderService.send(messageBuilder.build())) {
            log.error("Sending tracking response is failed, trackingId {}, tenantId {}", trackingId, bbTenantId);
        }
    }
}
