/*
 * Resolves a path string or Path to absolute, normalized form, e.g. a/../b becomes b under the
 * working directory.
 */
package com.quavetor.util;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Path utilities
 */
public class PathUtil {

	public static String resolveString(String pathIn) {
		Path path = pathIn != null ? Paths.get(pathIn) : null;
		path = resolvePath(path);
		return path != null ? path.toString() : null;
	}

	public static Path resolvePath(Path pathIn) {
		
		// Null passes through as null.
		Path path = pathIn != null ? pathIn.toAbsolutePath() : null;
		path = path != null ? path.normalize() : null;

		return path != null ? path : null;
	}
	
}
