// Stand-in for Google Play's APK expansion downloader library (not served by any registry): only what VetMapa calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Names and checks APK expansion files, which live in
 * {@code <external storage>/Android/obb/<package name>/}.
 */
public final class Helpers {
	private Helpers() {
	}

	/**
	 * @param c the app's context
	 * @param mainFile true for the main file, false for the patch file
	 * @param versionCode the app version the file belongs to
	 * @return {@code main.<versionCode>.<package>.obb} or {@code patch.<versionCode>.<package>.obb}
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * @param c the app's context
	 * @param fileName an expansion file name
	 * @return the full path the expansion file is saved at
	 */
	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + "/" + fileName;
	}

	/**
	 * Checks that an expansion file is present with the expected size.
	 *
	 * @param c the app's context
	 * @param fileName the expansion file name
	 * @param fileSize the expected length in bytes
	 * @param deleteFileOnMismatch whether to delete a file of the wrong length
	 * @return true only if the file exists with exactly that length
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (!file.isFile()) {
			return false;
		}
		if (file.length() == fileSize) {
			return true;
		}
		if (deleteFileOnMismatch) {
			file.delete();
		}
		return false;
	}
}
