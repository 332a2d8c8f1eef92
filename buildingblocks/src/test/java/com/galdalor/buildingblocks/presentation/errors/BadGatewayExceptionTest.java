/*
 * Checks through standalone MockMvc that BadGatewayException and BadRequestException escaping a
 * handler answer 502 and 400. It also checks that withMessage replaces the constructor message for
 * getMessage, while an untouched exception keeps its own.
 */
package com.galdalor.buildingblocks.presentation.errors;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Collections;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

class BadGatewayExceptionTest {

    @RestController
    static class Handler {
        @GetMapping("/upstream")
        String upstream() {
            // The chained calls return the same exception object, so the thrown object is the
            // BadGatewayException created here, carrying its key and one error.
            throw new BadGatewayException("upstream down").withKey("upstream.down")
                .withErrors(Collections.singletonList(new Error("timeout", "upstream.timeout")));
        }

        @GetMapping("/bad")
        String bad() {
            throw new BadRequestException("bad input");
        }
    }

    @Test
    void handlerExceptionsAnswerWithTheirStatus() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(new Handler()).build();
        mvc.perform(get("/upstream")).andExpect(status().isBadGateway());
        mvc.perform(get("/bad")).andExpect(status().isBadRequest());
    }

    @Test
    void withMessageReplacesTheMessage() {
        // The message is first at construction and second after withMessage, which getMessage then
        // prefers.
        BadGatewayException exception = new BadGatewayException("first").withMessage("second").withKey("k");
        assertThat(exception.getMessage()).isEqualTo("second");
        assertThat(exception.getKey()).isEqualTo("k");
        // Without withMessage, getMessage falls back to the constructor message.
        assertThat(new BadGatewayException("only").getMessage()).isEqualTo("only");
    }
}
