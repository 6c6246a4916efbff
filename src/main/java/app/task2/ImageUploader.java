/*
 * Uploads a list of local image files to OSS in parallel, shows a progress dialog with a
 * percentage and a per-second speed, and returns the collected URLs to the caller. start builds
 * one UploadPicBean per path, then startUploads submits each pending path to a thread pool. Each
 * worker marks its bean as uploading and uploads the file; on success it records the URL and the
 * finished bytes, and on failure it resets the bean to pending and shows a retry dialog.
 * notifyResult calls onSuccess only when every path has a URL.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.jalvonex.supercarstore.model.UploadPicBean;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.widget.UploadProgressBarDialog;

import app.util3.CharSequenceUtils;
import app.util3.FileUtils;
import app.util3.ListUtils;
import app.util3.MediaFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传图片(同时起多个线程上传)<br>
 * 失败只有一次提示<br>
 * 上传的文件path必须一致<br>
 */
public class ImageUploader {
	public interface UploadCallback {

		void onSuccess(ArrayList< String > urls);

		void onFail();
	}

	/**
	 * Kept for the final check: success requires as many URLs as entries here.
	 */
	private ArrayList< String > paths;
	private Activity activity;
	private UploadCallback callback;

	/** 图片信息集合,与列表中的一致 */
	private List< UploadPicBean > pictures = new ArrayList< UploadPicBean >();

	/** 记录每个文件已上传进度 */
	private HashMap< String , Long > perFileProgress = new HashMap< String , Long >();

	/** 上次已上传的进度,计算网速 */
	private long lastUploadedBytes;
	/** 已上传进度 */
	private long uploadedBytes;
	/** 已经完成的文件上传大小，记录每一个文件上传OK之后的大小，避免计算的时候重复计算 */
	private long finishedBytes;
	/** 上传文件的总大小 */
	private long totalBytes;

	/** 网速计算循环任务 */
	private Timer speedTimer;
	/** 上传进度条 */
	private UploadProgressBarDialog progressDialog;
	/** 上传失败，提示重试 */
	private ConfirmDialog< Void > retryDialog;

	/**
	 * Created anew by each startUploads call and sized to the processor count, so 8 images on a
	 * 4-core device upload 4 at a time.
	 */
	ExecutorService executor;

	/**
	 * 上传图片
	 * 
	 * @param activity
	 *            显示dialog用
	 * @param paths
	 *            上传图片集合
	 * @param callback
	 *            上传后回调
	 */
	public ImageUploader(Activity activity , ArrayList< String > paths , UploadCallback callback) {
		this.activity = activity;
		this.paths = paths;
		this.callback = callback;

		// TODO 传进来的是原始图？压缩图？
		totalBytes = (long) totalSize(paths);
	}

	/** 收集已上传图片url */
	private ArrayList< String > collectUrls() {
		ArrayList< String > urls = new ArrayList< String >();
		// Only beans with a non-empty url are collected, so the list is shorter than paths
		// whenever an upload has not succeeded.
		for (UploadPicBean bean : pictures) {
			if (!TextUtils.isEmpty(bean.url))
				urls.add(bean.url);
		}
		return urls;
	}

	/** 收集重传图片path */
	private List< String > collectPendingPaths() {
		List< String > outPaths = new ArrayList< String >();
		for (UploadPicBean bean : pictures) {
			// State 0 means not yet uploaded or reset after a failure, 1 means in progress and 2
			// means done; a retry resubmits only state 0 entries.
			if (bean.uploadState == 0)
				outPaths.add(bean.path);
		}
		return outPaths;
	}

	/** 是否全部都上传成功 */
	private boolean allUploaded() {
		for (UploadPicBean bean : pictures) {
			if (TextUtils.isEmpty(bean.url))
				return false;
		}
		return true;
	}

	private void markPending(String path) {
		for (UploadPicBean bean : pictures) {
			// Beans are matched by path content, so duplicate paths are all updated together.
			if (CharSequenceUtils.isContentEqual(path , bean.path))
				bean.uploadState = 0;
		}
	}

	private void markUploaded(String path , String url) {
		for (UploadPicBean bean : pictures) {
			if (CharSequenceUtils.isContentEqual(path , bean.path)) {
				bean.uploadState = 2;
				bean.url = url;
			}
		}
	}

	private void markUploading(String path) {
		for (UploadPicBean bean : pictures) {
			if (CharSequenceUtils.isContentEqual(path , bean.path))
				bean.uploadState = 1;
		}
	}

	private void showProgressDialog(final int progress) {
		// Builds a new dialog on the UI thread on each call; nothing happens when the activity is
		// gone.
		if (activity == null || activity.isFinishing())
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = new UploadProgressBarDialog(activity);
				progressDialog.show();
				progressDialog.updateProgress(progress);
			}
		});
	}

	/** 提示重试 */
	private void showRetryDialog() {
		if (retryDialog == null) {
			retryDialog = new ConfirmDialog< Void >(activity , new ConfirmDialog.ConfirmListener< Void >() {
				@Override
				public void onConfirm(Void... args) {
					// On retry the dialog is shown again and progress is recomputed from the kept
					// counters, so finished files still count; then only pending paths are
					// resubmitted.
					progressDialog.show();
					updateProgress2();
					startUploads();
				}

				// Skipping reports whatever URLs exist; notifyResult then calls onFail because the
				// URL count falls short.
				@Override
				public void onCancelClick() {
					// 跳过，notify UI
					notifyResult();
				}
			}, new Void[0]);
			retryDialog.setMessage("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff0c\u662f\u5426\u91cd\u8bd5\uff1f");
			retryDialog.setCancelable(false);
		}

		// Several failing workers can reach this point; one dialog instance plus this check shows
		// the prompt only once.
		if (!retryDialog.isShowing()) {
			retryDialog.show();
		}
	}

	/** 刷新网速 */
	private void startSpeedTimer() {
		speedTimer = new Timer();
		// Starts after 100 ms and repeats every 1000 ms. Each tick shows the bytes added since the
		// previous tick: for example 350000 then 600000 gives 250000, formatted by
		// FileUtils.formatFileSize.
		speedTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 刷新每秒网速
				long online = uploadedBytes - lastUploadedBytes;
				updateSpeed2(FileUtils.formatFileSize(online) + "/S");
				lastUploadedBytes = uploadedBytes;
			}
		} , 100 , 1000);
	}

	private void startUploads() {
		// If nothing is in state 0, the result is reported at once and no pool is created.
		List< String > uploadPaths = collectPendingPaths();
		// 所有图片上传完成再返回
		if (ListUtils.isEmpty(uploadPaths)) {
			notifyResult();
			return;
		}

		executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		for (int i = 0; i < uploadPaths.size(); i++) {
			// Submission stops early if the activity is finishing. Uploads already submitted still
			// run, because shutdown does not interrupt them.
			if (activity == null || activity.isFinishing()) {
				cancelSpeedTimer(); // 取消网速计算器
				executor.shutdown();
				break;
			}
			final String path = uploadPaths.get(i);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					markUploading(path);
					String url = uploadFile(path);
					if (!TextUtils.isEmpty(url)) {
						// The lock keeps the map removal, the byte count and the allUploaded check
						// consistent across workers, so only the worker that stores the last URL
						// sees allUploaded return true.
						synchronized (ImageUploader.this) {
							perFileProgress.remove(path);
							// TODO 此处没来得及充点时可能计算不精确
							markUploaded(path , url);
							// The finished file's size moves from perFileProgress into
							// finishedBytes, so updateProgress2 does not count it twice.
							finishedBytes += (long) FileUtils.getFileSize(path, 1);

							if (allUploaded()) {
								// 上传完成
								notifyResult();
								executor.shutdown();
							}
						}
					} else {
						// 提示失败
						if (activity != null && !activity.isFinishing())
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
									showRetryDialog();
								}
							});

						// Resetting to pending lets a retry resubmit this file. Its partial
						// progress is removed from the map.
						markPending(path);
						synchronized (ImageUploader.this) {
							perFileProgress.remove(path);
						}
						// shutdown refuses new tasks, but queued and running uploads continue; a
						// retry builds a fresh pool.
						executor.shutdown();
					}
				}
			});
		}
	}

	/** 取消网速计算器 */
	private void cancelSpeedTimer() {
		if (speedTimer != null) {
			speedTimer.cancel();
			speedTimer = null;
		}
	}

	private synchronized void updateProgress2() {
		long fileSum = 0;
		for (Long value : perFileProgress.values())
			fileSum += value;
		uploadedBytes = fileSum + finishedBytes;
		// Percent of the total bytes computed in the constructor; for example 3 MB done of 12 MB
		// gives 25.
		final int progress = (int) (uploadedBytes * 100 / totalBytes);
		if (progressDialog != null && activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.updateProgress(progress);
				}
			});
		}
	}

	/** 刷新上传网速，界面不可用时取消定时器 */
	private void updateSpeed2(final String speed) {
		// The timer stops itself once there is no dialog or the activity is finishing.
		if (progressDialog == null || activity == null || activity.isFinishing()) {
			// 如果定时器刷新不了适时就休息
			cancelSpeedTimer();
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.updateSpeed(speed);
			}
		});
	}

	/**
	 * 执行图片上传
	 * 
	 * @param path
	 * @return 成功返回已上传url, 失败返回空
	 */
	private String uploadFile(String path) {
		String fileName = FileUtils.getFileName(path);
		// A null or empty return means failure, and the worker in startUploads branches on that.
		return MediaFileUtils.uploadToOss(activity, 1247, path , fileName, new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest arg0, long currentSize, long totalSize) {
				// 记录最新进度
				synchronized (ImageUploader.this) {
					// currentSize replaces the earlier value for this path, so the map holds the
					// latest byte count for each file in flight.
					perFileProgress.put(path , currentSize);
				}
				updateProgress2();
			}

		});
	}

	/** 结束上传 */
	private void notifyResult() {
		cancelSpeedTimer();
		// The speed timer is cancelled even when no callback can be delivered.
		if (callback == null || activity == null || activity.isFinishing())
			return;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				ArrayList< String > urls = collectUrls();
				// For example, 5 paths with 4 URLs gives onFail.
				if (paths != null && paths.size() == urls.size()) {
					callback.onSuccess(urls);
				} else {
					callback.onFail();
				}
			}
		});
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/** 获取文件总大小 */
	private double totalSize(ArrayList< String > paths) {
		double sum = 0;
		for (String path : paths)
			sum += FileUtils.getFileSize(path, 1);
		return sum;
	}

	public void start() {
		// With nothing to upload, the callback gets an empty list right away and no timer or
		// dialog is created.
		if (ListUtils.isEmpty(paths)) {
			if (callback != null && activity != null && !activity.isFinishing())
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(new ArrayList<String>());
					}
				});
		} else {
			
			// 记录所有路径对应的状态
			for (int i = 0; i < paths.size(); i++) {
				UploadPicBean bean = new UploadPicBean();
				bean.path = paths.get(i);
				bean.uploadState = 0;
				pictures.add(bean);
			}
			startSpeedTimer();
			showProgressDialog(0);
			startUploads();
		}
	}
}
