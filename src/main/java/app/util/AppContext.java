/*
 * Keeps the application context for code that has none, and reads data files by path, choosing
 * assets or the file system from the path's form. init must run before get, readText or
 * readIntTable, which otherwise have no context to use.
 */
package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The application context, and reading the app's data from its assets or its files. */
public class AppContext {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static Context get() {
		return context;
	}

	/** Relative paths are assets; absolute ones are files (downloaded cities). */
	public static boolean isAsset(String path) {
		return !path.startsWith("/");
	}

	private static InputStream open(String path) throws IOException {
		return isAsset(path) ? context.getAssets().open(path) : new FileInputStream(path);
	}

	/** The whole file as UTF-8 text. */
	public static String readText(String path) {
		try (InputStream in = open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decoding once at the end keeps multi-byte characters intact when they straddle two 8
			// KB reads; an IOException is rethrown unchecked, with the path as its message.
			return out.toString(StandardCharsets.UTF_8.name());
		} catch (IOException e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** rows x cols integers from a CSV file, one row a line. */
	public static int[][] readIntTable(String path, int rows, int cols) {
		// Trimming first stops a trailing line break from adding a row. Only the first rows lines
		// and cols fields are read, each field trimmed, and a shorter file or row throws.
		String[] lines = StringUtil.splitLines(readText(path).trim());
		int[][] table = new int[rows][cols];
		for (int row = 0; row < rows; row++) {
			String[] fields = lines[row].split(",", -1);
			for (int col = 0; col < cols; col++) {
				table[row][col] = Integer.parseInt(fields[col].trim());
			}
		}
		return table;
	}
}
