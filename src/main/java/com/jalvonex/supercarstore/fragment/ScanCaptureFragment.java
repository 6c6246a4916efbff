/*
 * Drives a camera preview whose decoded frames arrive at handleDecodeResult, then acts on the
 * decoded text. initView runs init, which checks the camera and sets up CameraManager; onResume
 * opens the camera at once if the surface already exists, otherwise surfaceCreated opens it later,
 * and the CaptureHandler is created only after the driver opens. Decoded text goes through two
 * fixed tokens, an annual-report URL gated by user permission, a JSON login request, shop web URLs
 * and plain text. onPause tears down the handler, camera driver and beep player, and onResume
 * rebuilds them.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.UserScanLoginRequest;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.zxing.view.ViewfinderView;

import app.camera.CameraManager;
import app.decoding.CaptureHandler;
import app.decoding.InactivityTimer;
import permission.LocalStore;
import app.task2.UserScanLoginTask;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import org.android.tools.Toast.ToastUtils;

/**
 * Scans QR codes with the camera and handles login, annual report and web page codes.
 */
@SuppressLint("UseSparseArrays")
public class ScanCaptureFragment extends ScanBaseFragment implements SurfaceHolder.Callback {
	@SuppressWarnings("unused")
	private static final String TAG = ScanCaptureFragment.class.getSimpleName();
	private Activity activity;

	private CaptureHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface is live, so onResume can open the camera directly instead
	 * of waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on every resume from the ringer mode; the beep only plays in normal ringer mode.
	 */
	private boolean playBeep;
	private boolean vibrate;

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;

	private SurfaceView surfaceView;
	private TextView hintView;

	/**
	 * When the camera is unavailable, setup stops after showing the exit dialog, leaving
	 * inactivityTimer null; onDestroy checks for that.
	 */
	private void init() {
		// 检查相机及相机权限
		if (!isCameraAvailable()) {
			showExitDialog();
			return;
		}

		CameraManager.init(activity.getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(activity);

		viewfinderView.setTopText("将二维码放入框内，即可自动扫描");
		// The hint shows one of two site addresses, picked by the stored trial-URL flag.
		if (LocalStore.getUseTrialUrl())
			hintView.setText("在PC浏览器打开网址\n trial.shop.example");
		else
			hintView.setText("在PC浏览器打开网址\n www.shop.example");
	}

	private void findViews(View view) {
		surfaceView = (SurfaceView) view.findViewById(R.id.capture_preview);
		viewfinderView = (ViewfinderView) view.findViewById(R.id.capture_viewfinder_view);
		hintView = (TextView) view.findViewById(R.id.tv_hint);
	}

	private void initBeepSound() {
		// The player is built once per resume cycle; onPause releases it and nulls the field so
		// this runs again.
		if (playBeep && mediaPlayer == null) {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			// The raw resource descriptor is closed in finally whether or not preparation
			// succeeded; the player keeps its own reference to the data.
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				mediaPlayer.setVolume(0.1F, 0.1F);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a load failure the player is released and nulled, so playBeepAndVibrate
				// silently skips the sound.
				mediaPlayer.release();
				mediaPlayer = null;
			} finally {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// CameraManager.get() may return null, in which case no driver is opened but the handler
		// is still created below.
		try {
			if (CameraManager.get() != null)
				CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			showExitDialog();
			return;
		} catch (RuntimeException e) {
			showExitDialog();
			return;
		}
		// The handler is only created when absent; onPause nulls it, so each resume gets a fresh
		// one.
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200L);
		}
	}

	private void showToastAndFinish(String result) {
		Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	public void handleDecodeResult(Result rawResult, Bitmap barcode) {
		// Reporting activity to the inactivity timer happens before any branch, so every decoded
		// result counts.
		inactivityTimer.onActivity();
		playBeepAndVibrate();

		String resultString = rawResult.getText();
		if (resultString.equals("")) {
			Toast.makeText(activity, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			// Two fixed tokens open other screens directly and close this one without any parsing.
			if ("QRCodeStoreExpired".equals(resultString)) {
				ActivityNavigator.openVersionOrIntroduce(activity);
				activity.finish();
			} else if ("QRCodeStoreCharge".equals(resultString)) {
				ActivityNavigator.openBalanceRecharge(activity, "");
				activity.finish();
			} else {
				// The annual report opens only when the text carries the report marker and also
				// passes isShopUrl; any other text goes to handleScanText.
				if (resultString.contains("annualReport=0a9b5e04c055e3b4") && isShopUrl(resultString)) {
					//检查权限
					UserInfo userInfo = LocalStore.getUserInfo();
					// Only users whose auth mark has type 1 may open the report; everyone else
					// gets a no-permission toast, and both paths close the activity.
					if (userInfo != null && userInfo.authMark != null && userInfo.authMark.type == 1) {
						WebDetail webDetail = new WebDetail();
						webDetail.title = "超级车店年度使用报告";
						webDetail.detailURL = resultString;
						webDetail.isShare = false;
						ActivityNavigator.openAdWebView(activity, webDetail, false);
						activity.finish();
					}else{
						showToast("无年度使用报告查询权限");
						activity.finish();
					}
				}else
				handleScanText(resultString);
			}
		}
	}

	/**
	 * Parses the text as a JSON login request. A "login" type is sent with its type cleared, and
	 * the screen closes only after a successful response; any other type is shown as a toast
	 * before closing. Text that fails to parse is opened as a web page if isShopUrl accepts it,
	 * otherwise shown as text.
	 */
	public void handleScanText(String text) {
		boolean finish = false;
		try {
			UserScanLoginRequest request = JSON.parseObject(text, new TypeToken<UserScanLoginRequest>() {
			}.getType());
			String type = request.type;
			if ("login".equals(type)) {
				// 登录
				request.type = null;
				UserScanLoginTask task = new UserScanLoginTask(activity, new TaskCallback<ResponseResult<Void>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						dismissProgressDialog();
						boolean successful = false;
						String msg = activity.getString(R.string.default_toast);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								successful = true;
								Toast.makeText(activity, "扫描成功", Toast.LENGTH_SHORT).show();
								activity.finish();
							}
						}
						if (!successful) {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
				task.setRequest(request);
				task.execute();
			} else {
				showToastAndFinish(text);
			}
		} catch (Exception e) {
			// Not a login code: open it as a web page or show it as text
			if (isShopUrl(text)) {
				WebDetail webDetail = new WebDetail();
				webDetail.detailURL = text;
				webDetail.isShare = false;
				webDetail.title = "详情";
				ActivityNavigator.openAdWebView(activity, webDetail, false);
			} else {
				ToastUtils.showSampleToast(activity, text);
			}
			// Only the parse-failure path closes the activity here; the other paths close it
			// themselves or wait for the server response.
			finish = true;
		}
		if (finish)
			activity.finish();
	}

	private static boolean isShopUrl(String text) {
		Uri uri = Uri.parse(text);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null)
			return false;
		scheme = scheme.toLowerCase(Locale.US);
		host = host.toLowerCase(Locale.US);
		if (!"http".equals(scheme) && !"https".equals(scheme))
			return false;
		return "shop.example".equals(host) || host.endsWith(".shop.example");
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return captureHandler;
	}

	/**
	 * Redraws the viewfinder overlay when a preview starts.
	 */
	@Override
	public void startPreview() {
		viewfinderView.refresh();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_scan_capture;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();

		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onDestroy() {
		// The timer is null when init stopped early because the camera was unavailable.
		if (inactivityTimer != null)
			inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The decode handler is stopped and dropped before the driver closes, so no decode work
		// runs against a closed camera.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		if (CameraManager.get() != null)
			CameraManager.get().closeDriver();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface already exists the camera opens now; otherwise this fragment registers
		// for surface callbacks and opens it in surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Null formats and character set are passed to the handler when the camera opens; they are
		// reset on every resume.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
			playBeep = false;
		initBeepSound();
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag stops a second open if the surface is created again while it is already marked
		// live.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next resume wait for a new surface instead of opening the
		// camera on a dead one.
		hasSurface = false;
	}

	private void setListener() {
	}

}
