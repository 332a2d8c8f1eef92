/*
 * Checks how log event ids are built and how duplicates are refused, what the logger writes as
 * captured by logback, message securing, and the correlation id and level helpers. The registry
 * and the securing switch are static, so the tests share them; the after-each step restores both
 * flags but does not clear registered ids, so each test uses ids of its own.
 */
package com.galdalor.buildingblocks.logging;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.galdalor.buildingblocks.logging.api.ErrorLogEvent;
import com.galdalor.buildingblocks.logging.api.LogEventBuilder;
import com.galdalor.buildingblocks.logging.api.LogLevel;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.buildingblocks.logging.api.WarnLogEvent;
import com.galdalor.buildingblocks.logging.impl.DuplicateLogEventIdException;
import com.galdalor.buildingblocks.logging.impl.LogEventRegistry;
import com.galdalor.buildingblocks.logging.impl.LoggerFactoryUtils;
import com.galdalor.buildingblocks.logging.impl.SecureMessageConverter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LogEventsTest {

    @AfterEach
    void reset() {
        LogEventRegistry.setAllowDuplicates(false);
        SecureMessageConverter.setEnabled(true);
    }

    @Test
    void buildsEventsWithRegisteredIds() {
        // Number 4001 under the two levels gives ERR4001 and WARN4001, two distinct ids, so
        // neither one clashes with the other.
        ErrorLogEvent error = LogEventBuilder.error(4001, "failed", "retry");
        WarnLogEvent warn = LogEventBuilder.warn(4001, "odd", "check");
        ErrorLogEvent named = LogEventBuilder.error("ERR1000", "named", "none");

        assertThat(error.getId()).isEqualTo("ERR4001");
        assertThat(warn.getId()).isEqualTo("WARN4001");
        assertThat(warn.getLevel()).isEqualTo(LogLevel.WARN);
        assertThat(named.getId()).isEqualTo("ERR1000");
        assertThat(named.getMessage()).isEqualTo("named");
        assertThat(named.getAction()).isEqualTo("none");

        // The registry keys on the id alone, so ERR1000 clashes even when it is reused for a
        // warning.
        assertThatThrownBy(() -> LogEventBuilder.warn("ERR1000", "again", "none"))
            .isInstanceOf(DuplicateLogEventIdException.class).hasMessageContaining("ERR1000");
        // 4001 as a warning rebuilds WARN4001, which is already registered above.
        assertThatThrownBy(() -> LogEventBuilder.warn(4001, "again", "none"))
            .isInstanceOf(DuplicateLogEventIdException.class);
        // With duplicates allowed, the same id registers again and yields a new event carrying the
        // new message.
        LogEventRegistry.setAllowDuplicates(true);
        assertThat(LogEventBuilder.error("ERR1000", "again", "none").getMessage()).isEqualTo("again");
    }

    @Test
    void loggerWritesEventsAtTheirLevelSecured() {
        // Casting to logback's logger lets the test attach a list appender that keeps every event
        // written.
        ch.qos.logback.classic.Logger slf4j = (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger("events");
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        slf4j.addAppender(appender);
        // At INFO the debug call below is dropped while info, warn and error are kept, so exactly
        // three events are expected.
        assertThat(LoggerFactoryUtils.setLevel("events", Level.INFO)).isTrue();

        com.galdalor.buildingblocks.logging.api.Logger logger = LoggerFactory.getLogger("events");
        WarnLogEvent warn = LogEventBuilder.warn("W1", "bad {}", "fix it");
        logger.warn(warn, "<x>");
        logger.error(LogEventBuilder.error("E1", "boom {}", "restart"), new Object[] {"a"}, new IllegalStateException());
        logger.debug("hidden {}", 1);
        logger.info("shown {}", 2);

        // "<x>" comes out as &#60;x&#62; and that line gets " (secured)", while "a" needs no
        // encoding and E1's line gets no suffix.
        assertThat(appender.list).extracting(ILoggingEvent::getLevel, ILoggingEvent::getFormattedMessage).containsExactly(
            org.assertj.core.groups.Tuple.tuple(Level.WARN, "[W1] bad &#60;x&#62; (secured) Action: fix it"),
            org.assertj.core.groups.Tuple.tuple(Level.ERROR, "[E1] boom a Action: restart"),
            org.assertj.core.groups.Tuple.tuple(Level.INFO, "shown 2"));
        assertThat(appender.list.get(1).getThrowableProxy().getClassName()).isEqualTo(IllegalStateException.class.getName());
    }

    @Test
    void secureEncodesSpecialCharactersAndLineBreaks() {
        assertThat(SecureMessageConverter.secure("a, b.c-d_e [f]")).isEqualTo("a, b.c-d_e [f]");
        // \r and \n each become *, the other listed characters become numeric entities, and "
        // (secured)" is appended once.
        assertThat(SecureMessageConverter.secure("a=b\r\n'é/\"")).isEqualTo("a&#61;b**&#39;&#233;&#47;&#34; (secured)");
        // null gives an empty string, not null.
        assertThat(SecureMessageConverter.secure(null)).isEmpty();
        SecureMessageConverter.setEnabled(false);
        // With securing switched off, the input comes back unchanged.
        assertThat(SecureMessageConverter.secure("<b>")).isEqualTo("<b>");
    }

    @Test
    void correlationIdAndLevels() {
        // An empty correlation id reads back as absent, the same as after removal.
        LoggerFactoryUtils.setCorrelationId("");
        assertThat(LoggerFactoryUtils.getCorrelationId()).isEmpty();
        LoggerFactoryUtils.setCorrelationId("c-1");
        assertThat(LoggerFactoryUtils.getCorrelationId()).contains("c-1");
        LoggerFactoryUtils.removeCorrelationId();
        assertThat(LoggerFactoryUtils.getCorrelationId()).isEmpty();

        assertThat(LoggerFactoryUtils.setLevel(LogEventsTest.class, Level.DEBUG)).isTrue();
        assertThat(LoggerFactoryUtils.getLevel(org.slf4j.LoggerFactory.getLogger(LogEventsTest.class))).contains(Level.DEBUG);
    }
}
