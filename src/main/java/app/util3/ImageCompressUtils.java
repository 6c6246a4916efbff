/*
 * Compresses images off the main thread. Each path is decoded with a sample size chosen from its
 * size in MB, rotated by the angle BitmapUtils reports, and saved as a new JPEG named by timestamp
 * under savePath. The resulting paths are posted back to the callback on the main looper.
 */
package app.util3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ImageCompressUtils {

	public static void compressImages(final List<String> imagePaths,final String savePath,final ImageCompressCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Handler mHandler = new Handler(Looper.getMainLooper());
				// A null or empty list reports onFail, but only when a callback exists; the
				// success path needs a non-null callback.
				if (!ListUtils.isEmpty(imagePaths)) {
					final ArrayList<String> results = new ArrayList<String>();
					for (int i = 0; i < imagePaths.size(); i++) {
						results.add(compressFile(imagePaths.get(i),savePath));
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(results);
						}
					});
				}else {
					if(callback!=null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFail("传入的图片数组为空");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 按文件大小(MB)计算采样率
	 */
	public static int getInSampleSize(String filePath) {
		int inSampleSize=0;
		double fileSizeMb=FileUtils.getFileSize(filePath,3);
		// Example: 12 MB gives 4, 5 MB gives 3, 2.5 MB gives 2, and anything under 2 MB gives 1.
		if (fileSizeMb>10) {
			inSampleSize=4;
		}else if (fileSizeMb<=10&&fileSizeMb>=4) {
			inSampleSize=3;
		}else if (fileSizeMb<4&&fileSizeMb>=2) {
			inSampleSize=2;
		}else {
			inSampleSize=1;
		}
		return inSampleSize;
	}
	
	/**
	 * @return 生成的新文件名称path
	 */
	static String compressFile(String filePath,String savePath) {
		return compressAndSave(filePath,savePath,getInSampleSize(filePath));
	}
	
	private static String compressAndSave(String filePath,String savePath,int sampleSize) {
		String savePathName=savePath;
		BitmapFactory.Options localOptions2 = new BitmapFactory.Options();
		localOptions2.inSampleSize = sampleSize;
		Bitmap sizeBitmap = BitmapFactory.decodeFile(filePath, localOptions2);
		Bitmap localBitmap2=sizeBitmap;
		int rotateAngle = BitmapUtils.getRotateAngle(filePath);
		if (rotateAngle>0) {
			localBitmap2=BitmapUtils.rotateBitmap(rotateAngle, localBitmap2);
		}
		// Files are named by the current time in milliseconds and saved at quality 100, so the
		// shrinking comes only from the sample size.
		String saveFileName=System.currentTimeMillis()+".jpg";
		savePathName=BitmapUtils.saveBitmap(savePathName, saveFileName, localBitmap2, 100);
		return savePathName;
	}
	
	public interface ImageCompressCallback {
		/**
		 * Paths arrive in the same order as the input list.
		 */
		void onSuccess(ArrayList<String> newImages);
		void onFail(String errorMsg);
	}
	
}
