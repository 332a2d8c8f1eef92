package com.galdalor.buildingblocks.commns.service;

import com.galdalor.buildingblocks.commns.model.TrackingResponse;

import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.messaging.Message;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Sinks;

@Slf4j
@NoArgsConstructor
@Getter
@AllArgsConstructor
@Service
public class MessageSenderService {

    /**
     * A unicast sink allows a single subscriber and buffers emissions until that subscriber
     * arrives.
     */
    private Sinks.Many<Message<TrackingResponse>> sink = Sinks.many().unicast().onBackpressureBuffer();

    public boolean send(Message<TrackingResponse> trackingResponseMessage) {
        log.debug("sending tracking message {}", trackingResponseMessage);
        // Retries every millisecond until the emit succeeds. A cancelled subscriber or a terminated
        // sink never takes it, so that ends with false at once. An interrupt ends the wait with
        // false and restores the interrupt flag.
        Sinks.EmitResult result;
        while ((result = sink.tryEmitNext(trackingResponseMessage)).isFailure()) {
            if (result == Sinks.EmitResult.FAIL_CANCELLED || result == Sinks.EmitResult.FAIL_TERMINATED) {
                log.warn("Cannot send the message: {}", result);
                return false;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(1);
            } catch (InterruptedException e) {
                log.warn("Cannot send the message", e);
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }


}
