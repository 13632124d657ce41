package com.evromex.util.logger;

import java.lang.management.ManagementFactory;

/**
 * Static logging front end. Messages go out only once logging is enabled: to the logger agent
 * when one is set, else to the console from the info level up. It must not read GvProperties, which logs from its own
 * static initializer.
 */
public class GvLogger {

	public static final int kLEVEL_DEBUG = 0;
	public static final int kLEVEL_INFO = 1;
	public static final int kLEVEL_WARNING = 2;
	public static final int kLEVEL_ERROR = 3;

	/**
	 * Indexed by the level constants, so they must stay 0 to 3 in this order.
	 */
	protected static final String[] kLEVEL_NAMES = { "DEBUG", "INFO", "WARNING", "ERROR" };

	/**
	 * A logger agent takes every message once it is set with setLoggerAgent.
	 */
	public interface GvILoggerAgent {
		public void log(int level, Object source, String message, Throwable throwable);
	}

	/**
	 * Stays false until setLoggingEnabled(true); until then every message is dropped, whether or
	 * not an agent is set.
	 */
	protected static boolean bLoggingEnabled;
	protected static GvILoggerAgent loggerAgent;

	public static String getClasspath() {
		return System.getProperty("java.class.path");
	}

	public static String getClasspathVM() {
		return ManagementFactory.getRuntimeMXBean().getClassPath();
	}

	/**
	 * The current stack, one "\tat class.method(File:line)" line a frame, innermost first.
	 */
	public static String getStackTrace() {
		StringBuilder trace = new StringBuilder();
		for (StackTraceElement frame: Thread.currentThread().getStackTrace()) {
			trace.append("\tat ").append(frame.getClassName()).append('.').append(frame.getMethodName())
				.append('(').append(frame.getFileName()).append(':').append(frame.getLineNumber()).append(")\n");
		}
		return trace.toString();
	}

	public static void log(int level, Object source, String message, Throwable throwable) {
		if (!bLoggingEnabled)
			return;
		// The agent gets every level, including debug; the info threshold applies only to the
		// console.
		if (loggerAgent != null) {
			loggerAgent.log(level, source, message, throwable);
			return;
		}
		if (level < kLEVEL_INFO)
			return;
		// A Class source is logged under its own name rather than as java.lang.Class; a null
		// source gives an empty name.
		String sourceName = (source instanceof Class) ? ((Class) source).getName() : (source == null) ? "" : source.getClass().getName();
		// With a null message the throwable's string form is printed instead, and "null" when both
		// are null.
		System.out.println(kLEVEL_NAMES[level] + ": " + sourceName + ": " + (message != null ? message : throwable));
		if (throwable != null)
			throwable.printStackTrace(System.out);
	}

	public static void logDebug(Object source, String message) {
		log(kLEVEL_DEBUG, source, message, null);
	}

	public static void logError(Object source, String message) {
		log(kLEVEL_ERROR, source, message, null);
	}

	public static void logError(Object source, Throwable throwable) {
		log(kLEVEL_ERROR, source, null, throwable);
	}

	public static void logError(Object source, String message, Throwable throwable) {
		log(kLEVEL_ERROR, source, message, throwable);
	}

	public static void logInfo(Object source, String message) {
		log(kLEVEL_INFO, source, message, null);
	}

	public static void logWarning(Object source, String message) {
		log(kLEVEL_WARNING, source, message, null);
	}

	public static void logWarning(Object source, Throwable throwable) {
		log(kLEVEL_WARNING, source, null, throwable);
	}

	/**
	 * Loads the named agent, which takes the messages from then on. An agent that can't be
	 * loaded is logged, and messages keep going to the console.
	 */
	public static void setLoggerAgent(String classname) {
		try {
			// The class needs a no-argument constructor and must implement GvILoggerAgent. Any
			// failure, a null name included, is caught and leaves the previous agent in place.
			loggerAgent = (GvILoggerAgent) Class.forName(classname).getDeclaredConstructor().newInstance();
		}
		catch (Throwable t) {
			// Printed directly, so the error shows even while logging is disabled.
			System.out.println("ERROR: GvLogger.setLoggerAgent(): can't load logger agent " + classname + ": " + t);
		}
	}

	public static void setLoggingEnabled(boolean bEnabled) {
		bLoggingEnabled = bEnabled;
	}
}
