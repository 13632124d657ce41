package com.evromex.util;

/**
 * A Mac JVM started with -XstartOnFirstThread sets JAVA_STARTED_ON_FIRST_THREAD_&lt;pid&gt; in its
 * environment.
 */
public class GvSWTUtil {

	public static boolean getPlatformStartedOnFirstThread() {
		// Only the exact value "1" counts, and an unset variable gives false.
		return "1".equals(System.getenv("JAVA_STARTED_ON_FIRST_THREAD_" + ProcessHandle.current().pid()));
	}
}
