package com.evromex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class GvFileUtil {

	public static void copy(File src, File dst) throws IOException {
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The deepest directory that holds both files, or null when they share no root.
	 */
	public static File getCommonAncestor(File file1, File file2) {
		// The walk climbs from file2 toward the root. For /a/b/c and /a/d/e it returns /a.
		File ancestor = file2.getAbsoluteFile();
		while (ancestor != null && !isAncestorFile(file1, ancestor))
			ancestor = ancestor.getParentFile();
		return ancestor;
	}

	/**
	 * The path of file relative to directory, with '/' separators and "../" where file is not
	 * below it.
	 */
	public static String getRelativePath(File file, File directory) throws IOException {
		// Both sides are absolute and normalized. For file /a/d/e and directory /a/b this gives
		// "../d/e".
		Path relative = getNormalPath(directory).relativize(getNormalPath(file));
		return relative.toString().replace(File.separatorChar, '/');
	}

	protected static Path getNormalPath(File file) {
		// normalize() drops "." and ".." by text only, so symbolic links stay unresolved.
		return file.getAbsoluteFile().toPath().normalize();
	}

	public static File getTemporaryDirectory() throws IOException {
		return Files.createTempDirectory("gv").toFile();
	}

	/**
	 * A file with the given name in a new temporary directory.
	 */
	public static File getTemporaryFile(String name) throws IOException {
		// Only the directory is created, not the file.
		return new File(getTemporaryDirectory(), name);
	}

	/**
	 * True when file is ancestor itself or lies below it.
	 */
	public static boolean isAncestorFile(File file, File ancestor) {
		// Path.startsWith compares whole name elements, so /a/bc is not below /a/b.
		return getNormalPath(file).startsWith(getNormalPath(ancestor));
	}

	public static File newFileFromURL(File dst, URL src) throws IOException {
		try (InputStream in = src.openStream()) {
			Files.copy(in, dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return dst;
	}
}
