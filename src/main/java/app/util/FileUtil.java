/*
 * Builds slash-separated paths and checks, creates and removes folders, treating relative paths as
 * asset names through AppContext and absolute ones as files.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Path helpers; a relative path names an asset of the app, an absolute one a file. */
public class FileUtil {
	public static String join(String dir, String name) {
		return joinPath(dir, name);
	}

	/** Joins the parts with one '/' between each, keeping a leading "/" or "http://". */
	public static String joinPath(String... parts) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '/') {
				builder.append('/');
			}
			// Example: "/data", "/sz", "3" gives "/data/sz/3": the first part keeps its leading
			// slash, later ones lose it.
			builder.append(builder.length() > 0 && part.startsWith("/") ? part.substring(1) : part);
		}
		return builder.toString();
	}

	public static String getCacheDir() {
		return AppContext.get().getCacheDir().getPath();
	}

	public static void ensureDirectory(String path) {
		new File(path).mkdirs();
	}

	public static void deleteDirectory(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because File.delete fails on a non-empty folder; failures are
				// not reported.
				deleteDirectory(child.getPath());
			}
		}
		new File(path).delete();
	}

	public static boolean exists(String path) {
		if (!AppContext.isAsset(path)) {
			return new File(path).exists();
		}
		// An asset exists when it opens; the stream is closed at once.
		try (InputStream in = AppContext.get().getAssets().open(path)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
