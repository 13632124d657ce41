package com.evromex.util;

import com.evromex.util.logger.GvLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class GvZip {

	/**
	 * Extracts the entries of the jar under directoryPrefix (such as "resources/") into
	 * dstDirectory, keeping their paths.
	 */
	public static void jarExtractDirectory(File jar, String directoryPrefix, File dstDirectory) throws IOException {
		try (JarFile jarFile = new JarFile(jar)) {
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				// This is a plain string match, so "res" also selects "resources/x". Entries keep
				// their full names under dstDirectory.
				if (!entry.getName().startsWith(directoryPrefix))
					continue;
				File dst = new File(dstDirectory, entry.getName());
				if (entry.isDirectory())
					dst.mkdirs();
				else {
					// Jars need not list directory entries before their files, so parents are
					// created here.
					dst.getParentFile().mkdirs();
					try (InputStream in = jarFile.getInputStream(entry)) {
						Files.copy(in, dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	/**
	 * Writes the files into a new jar archive, each entry named by its file name, or by its path
	 * when bKeepPaths. No keystore is known here, so a certificate alias is logged and the archive
	 * is written unsigned.
	 */
	public static File jarFiles(File jar, File[] files, boolean bKeepPaths, Manifest manifest, String keystore, String certificateAlias) throws IOException {
		if (certificateAlias != null)
			GvLogger.logWarning(GvZip.class, "GvZip.jarFiles(): no keystore to sign with alias " + certificateAlias + ", writing " + jar + " unsigned");
		// An existing jar is overwritten. With a manifest, the manifest is written as the first
		// entry.
		try (JarOutputStream out = (manifest != null) ? new JarOutputStream(new FileOutputStream(jar), manifest) : new JarOutputStream(new FileOutputStream(jar))) {
			for (File file: files) {
				// A duplicate entry name makes putNextEntry throw a ZipException, which happens
				// easily with same-named files when paths are not kept.
				out.putNextEntry(new JarEntry(bKeepPaths ? file.getPath().replace(File.separatorChar, '/') : file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
		return jar;
	}
}
