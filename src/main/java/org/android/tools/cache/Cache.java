package org.android.tools.cache;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.android.tools.log.LoggUtils;
import org.android.tools.version.VersionSDK;

public class Cache {
	/**
	 * Each byte becomes two lowercase hex digits, e.g. 0x0A gives "a", padded to "0a"; a 16-byte
	 * digest gives 32 characters.
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			final String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param context
	 * @param uniqueName
	 * @return a directory for cache achieved
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File root = getDiskCacheRoot(context);
		LoggUtils.WARM("cache =" + root);
		File getDiskCacheDir = new File(root, uniqueName);
		return getDiskCacheDir;
	}

	/**
	 * 
	 * @param context
	 * @return the root directory for cache
	 */
	public static File getDiskCacheRoot(Context context) {

		// Check if media is mounted or storage is built-in, if so, try and use
		// external cache dir
		// otherwise use internal cache dir
		boolean externalStorageAvailable = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		boolean externalStorageRemovable = isExternalStorageRemovable();
		File target = getExternalCacheDir(context);
		final String cachePath;
		// External storage is used when it is mounted or built in, and only if a directory was
		// returned; otherwise the internal cache is used.
		if ((externalStorageAvailable || !externalStorageRemovable)
				&& target != null) {
			cachePath = target.getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		LoggUtils.WARM("cache =" + cachePath);
		File root = new File(cachePath);
		return root;
	}

	/**
	 * Get the external app cache directory.
	 * 
	 * @param context
	 *            The context to use
	 * @return The external cache dir
	 */
	@TargetApi(8)
	public static File getExternalCacheDir(Context context) {
		// From API 8 the platform supplies the directory, which can be null when storage is
		// unavailable. The path built below is never null but may not exist yet.
		if (VersionSDK.hasFroyo()) {
			return context.getExternalCacheDir();
		}
		// Before Froyo we need to construct the external cache dir ourselves
		final String cacheDir = "/Android/data/" + context.getPackageName()
				+ "/cache/";
		File target = new File(Environment.getExternalStorageDirectory()
				.getPath() + cacheDir);
		return target;
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for using as a disk filename.
	 * 
	 * @param key
	 *            The key used to store the file
	 */
	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			// MD5 always yields 16 bytes, so the name is 32 hex characters.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// The fallback is decimal hashCode, which may start with '-' and collides far more
			// often.
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	/**
	 * Check if external storage is built-in or removable.
	 * 
	 * @return True if external storage is removable (like an SD card), false
	 *         otherwise.
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	public static boolean isExternalStorageRemovable() {
		if (VersionSDK.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		// Before API 9 the check is unavailable, so storage is treated as removable.
		return true;
	}

}
