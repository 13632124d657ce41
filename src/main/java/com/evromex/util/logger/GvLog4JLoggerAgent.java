package com.evromex.util.logger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

/**
 * Hands each GvLogger message to the log4j logger named after its source's class.
 */
public class GvLog4JLoggerAgent implements GvLogger.GvILoggerAgent {

	/**
	 * Indexed by the GvLogger level constants 0 to 3; any other level throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static final Level[] kLEVELS = { Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR };

	public void log(int level, Object source, String message, Throwable throwable) {
		Class sourceClass = (source instanceof Class) ? (Class) source : (source == null) ? GvLogger.class : source.getClass();
		// A null message is replaced by the throwable's string form.
		LogManager.getLogger(sourceClass).log(kLEVELS[level], (message != null) ? message : String.valueOf(throwable), throwable);
	}
}
