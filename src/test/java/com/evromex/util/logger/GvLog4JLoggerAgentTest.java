/*
 * Adds a capturing appender to the log4j root logger and shows that GvLogger errors reach it only
 * after the log4j agent is selected by class name. It then checks the captured event's level,
 * logger name and message. The finally block resets GvLogger's static state and detaches the
 * appender so that later tests start clean.
 */
package com.evromex.util.logger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

public class GvLog4JLoggerAgentTest {

	@Test
	public void errorReachesLog4jAppenderOnceAgentIsSet() {
		List<LogEvent> events = new Vector<LogEvent>();
		AbstractAppender appender = new AbstractAppender("events", null, null, true, Property.EMPTY_ARRAY) {
			public void append(LogEvent event) {
				// log4j may reuse mutable event objects, so an immutable copy is kept.
				events.add(event.toImmutable());
			}
		};
		appender.start();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		context.getConfiguration().getRootLogger().addAppender(appender, null, null);
		// Loggers pick up the changed configuration only after this refresh.
		context.updateLoggers();
		try {
			GvLogger.setLoggingEnabled(true);
			GvLogger.logError(this, "before the agent");
			// With logging on but no agent set, nothing reaches log4j.
			assertTrue(events.isEmpty());
			GvLogger.setLoggerAgent("com.evromex.util.logger.GvLog4JLoggerAgent");
			GvLogger.logError(this, "through log4j");
			assertEquals(1, events.size());
			assertEquals(Level.ERROR, events.get(0).getLevel());
			// The logger name is the class of the object passed as the first argument to logError.
			assertEquals(GvLog4JLoggerAgentTest.class.getName(), events.get(0).getLoggerName());
			assertEquals("through log4j", events.get(0).getMessage().getFormattedMessage());
		}
		finally {
			// The agent field is cleared directly, and this runs even when an assertion fails.
			GvLogger.loggerAgent = null;
			GvLogger.setLoggingEnabled(false);
			context.getConfiguration().getRootLogger().removeAppender("events");
		}
	}
}
