package com.evromex.util;

import java.io.File;

/**
 * Platform checks read from the JVM's os.name, os.arch and java.io.tmpdir.
 */
public class GvPlatformUtil {

	protected static String getOsName() {
		// Lower-casing makes the checks below case-insensitive.
		return System.getProperty("os.name").toLowerCase();
	}

	public static boolean getPlatformIs64Bit() {
		// This is a substring match, so "amd64", "x86_64" and "aarch64" all count.
		return System.getProperty("os.arch").contains("64");
	}

	public static boolean getPlatformIsLinux() {
		return getOsName().contains("linux");
	}

	public static boolean getPlatformIsMacOSX() {
		return getOsName().startsWith("mac");
	}

	public static boolean getPlatformIsWindows() {
		return getOsName().startsWith("windows");
	}

	public static boolean getPlatformIsWindows7() {
		// The exact match keeps "windows 7" from matching other versions.
		return getOsName().equals("windows 7");
	}

	public static boolean getPlatformIsWindowsVista() {
		return getOsName().equals("windows vista");
	}

	public static boolean getPlatformIsWindowsXP() {
		return getOsName().equals("windows xp");
	}

	/**
	 * The JVM's temporary directory, ending in a separator like the other directory properties.
	 */
	public static String getPlatformTempDirectory() {
		// File drops any trailing separator first, so "/tmp/" and "/tmp" both give "/tmp/".
		return new File(System.getProperty("java.io.tmpdir")).getAbsolutePath() + File.separator;
	}
}
