/*
 * Provides file-system helpers: copying by stream, deleting files or a directory's direct files,
 * taking a path's last segment, and measuring and formatting sizes. getFileSize measures a file or
 * a directory tree through getFileLength and getDirLength, then converts the byte count with
 * convertFileSize. formatFileSize picks its own display unit.
 */
package app.util3;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileUtils {

	/**
	 * Temporary picture folder under the external storage root.
	 */
	public final static String picTempDir = Environment.getExternalStorageDirectory() + File.separator + "scs" + File.separator + "pic_temp";

	private static double convertFileSize(long fileSize, int sizeType) {
		double gbSize = 0, mbSize = 0, kbSize = 0, Byte = 0;
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		// The cases fall through, so a larger unit also computes every smaller one, but only the
		// unit matching sizeType is returned; any type outside 1 to 4 gives 0. Values are rounded
		// to two decimals with US symbols so that Double.valueOf can parse the dot. Example:
		// 1572864 bytes with type 3 gives 1.5.
		switch (sizeType) {
			case 4:
				gbSize = Double.valueOf(df.format((double) fileSize / 1073741824));
			case 3:
				mbSize = Double.valueOf(df.format((double) fileSize / 1048576));
			case 2:
				kbSize = Double.valueOf(df.format((double) fileSize / 1024));

			case 1:
				Byte = Double.valueOf(df.format((double) fileSize));
			default:
				break;
		}
		return sizeType == 4 ? gbSize : sizeType == 3 ? mbSize : sizeType == 2 ? kbSize : sizeType == 1 ? Byte : 0;
	}


	/**
	 * @param fromPath: 复制源路径
	 * @param toPath:   目标路径
	 * @return：返回值：0 复制成功；-1 复制失败
	 */
	public static int copyFile(String fromPath, String toPath) {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			// Returns 0 after copying in 1 KB chunks, or -1 on any exception; both streams are
			// closed in finally either way.
			inputStream = new FileInputStream(fromPath);
			outputStream = new FileOutputStream(toPath);
			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(bytes)) > 0) {
				outputStream.write(bytes, 0, len);
			}
			return 0;
		} catch (Exception e) {
			return -1;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void clearDirectory(String filePath) {
		try {
			File f = new File(filePath);
			if (f.isDirectory()) {
				// Only regular files directly inside are deleted; deleteFile refuses
				// subdirectories, so they are skipped. A failed listing is caught and logged.
				for (File deleteFile : f.listFiles()) {
					deleteFile(deleteFile.getPath());
				}
			}
		} catch (Exception e) {
			Logger.debug("FilesUtil", "@@...SCS..删除文件异常:" + e.getMessage());
		}
	}


	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			return file.delete();
		} else {
			return false;
		}
	}

	public static String getFileName(String filePath) {

		// Example: "/a/b.jpg" gives "b.jpg", and a path without a slash gives an empty string.
		int index1 = filePath.lastIndexOf("/");
		if (index1 != -1) {
			int index2 = index1 + 1;
			return filePath.substring(index2, filePath.length());
		} else {
			return "";
		}
	}

	public static double getFileSize(String filePath, int sizeType) {

		// A failure while measuring is logged, and the size is then converted as 0.
		long fileLength = 0;
		File file = new File(filePath);
		try {
			if (file.isDirectory()) {
				fileLength = getDirLength(file);
			} else {
				fileLength = getFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("获取文件大小", "获取失败!");
		}
		return convertFileSize(fileLength, sizeType);//return the file length according to the sizeType
	}


	public static long getFileLength(File file) throws Exception {
		long fileLength = 0;
		// The length comes from available() on a fresh stream; a missing file is created empty and
		// reports 0.
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			try {
				fileLength = fis.available();
			} finally {
				fis.close();
			}
		} else {
			file.createNewFile();
			Logger.debug("获取文件大小", "文件不存在!");
		}
		return fileLength;
	}

	public static long getDirLength(File dir) throws Exception {
		long dirLength = 0;
		File files[] = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Recurses into subdirectories, so nested files count toward the total.
			dirLength += files[i].isDirectory() ? getDirLength(files[i]) : getFileLength(files[i]);
		}
		return dirLength;
	}

	public static String formatFileSize(long length) {
		StringBuffer result = new StringBuffer();
		DecimalFormat df = new DecimalFormat("###.0");
		// Uses the largest unit the length reaches, with one decimal. Examples: 1536 gives
		// "1.5KB", 500 gives "500B", and zero or a negative length gives "0B".
		if (length >= 1073741824) {
			result.append(df.format((double) length / 1073741824));
			result.append("GB");
		} else if (length >= 1048576) {
			result.append(df.format((double) length / 1048576));
			result.append("MB");
		} else if (length >= 1024) {
			result.append(df.format((double) length / 1024));
			result.append("KB");
		} else if (length < 1024) {
			if (length <= 0) {
				result.append("0B");
			} else {
				result.append((int) length);
				result.append("B");
			}
		}
		return result.toString();
	}

}
