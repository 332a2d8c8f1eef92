/*
 * Builds a retry back-off policy for each service name; by default every service retries
 * immediately, with no wait.
 */
package com.galdalor.buildingblocks.retry;

import org.springframework.retry.backoff.BackOffPolicy;
import org.springframework.retry.backoff.NoBackOffPolicy;

public interface RetryBackOffPolicyFactory {

    default BackOffPolicy createBackOffPolicy(String service) {
        return new NoBackOffPolicy();
    }

}
