package com.talnono.vvuser.tools;

import android.content.Context;

import com.talnono.vvuser.MyApplication;

import java.io.File;

/**
 * The app's cache: the internal cache folder and, when there is one, the external one.
 */
public class DataCleanManager {

	/** The size of both cache folders as text: "512B", "1.50KB", "2.25MB", "1.00GB". */
	public static String getTotalCacheSize(Context context) throws Exception {
		return formatSize(size(context.getCacheDir()) + size(context.getExternalCacheDir()));
	}

	/** Deletes everything inside both cache folders; the folders themselves stay. */
	public static void clearAllCache(Context context) {
		clear(context.getCacheDir());
		clear(context.getExternalCacheDir());
	}

	private static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		String[] units = {"KB", "MB", "GB"};
		double size = bytes / 1024.0;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return MyApplication.df.format(size) + units[unit];
	}

	private static long size(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += size(f);
			}
		}
		return size;
	}

	private static void clear(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				FileUtils.deleteDirectory(f);
			} else {
				f.delete();
			}
		}
	}
}
