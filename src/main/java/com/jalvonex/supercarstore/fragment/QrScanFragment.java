/*
 * Runs a camera preview that decodes QR codes and hands the first non-empty text back to the
 * parent activity as a bill id. init sets up CameraManager, or shows the exit dialog when no
 * camera is available. onResume opens the camera at once if the preview surface exists, otherwise
 * it waits for surfaceCreated. initCamera opens the driver and creates a CaptureHandler, which
 * reaches this fragment through getHandler and getViewfinderView. Decoded results return through
 * handleDecodeResult, which beeps, vibrates and finishes the parent.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.zxing.view.ViewfinderView;
import app.camera.CameraManager;
import app.decoding.CaptureHandler;
import app.decoding.InactivityTimer;

import java.io.IOException;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class QrScanFragment extends ScanBaseFragment implements SurfaceHolder.Callback {
	private static final String TAG = QrScanFragment.class.getSimpleName();
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
	 * camera directly or waits for the callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Null until initCamera succeeds and again after onPause, so getHandler can return null.
	 */
	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	private String characterSet;
	private Vector<BarcodeFormat> decodeFormats;
	private SurfaceView surfaceView;
	private Activity activity;
	private void findViews(View view){
		surfaceView=(SurfaceView)view.findViewById(R.id.surfaceView);
		viewfinderView=(ViewfinderView)view.findViewById(R.id.viewfinder_view);
	}
	private void setListener(){

	}
	private void init(){
		// 初始化 CameraManager
		if(isCameraAvailable()){
			CameraManager.init(activity.getApplication());
		}else{
			showExitDialog();
			// Returning here skips creating inactivityTimer, which is why onDestroy checks it for
			// null.
			return;
		}
		hasSurface = false;
		inactivityTimer = new InactivityTimer(activity);
		viewfinderView.setTopText("将二维码放入框内，即可自动扫描");
	}

	@Override
	protected void initView(View rootView) {
		activity = this.getActivity();
		findViews(rootView);
		setListener();
		init();
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_scan;
	}

	@Override
	public void onDestroy() {
		if(inactivityTimer != null) inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	/**
	 * The capture handler is stopped and dropped and the camera is closed here, so other apps can
	 * have it; onResume reopens it and initCamera builds a fresh handler.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		if(CameraManager.get() != null){
			CameraManager.get().closeDriver();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The camera opens only when a surface exists. Otherwise the registered callback's
		// surfaceCreated calls initCamera later.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Any ringer mode other than normal turns the beep off; vibration stays on either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}
	@Override
	public Handler getHandler() {
		return handler;
	}
	/**
	 * If opening the driver throws, the exit dialog is shown and no handler is created.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			if(CameraManager.get() != null){
				CameraManager.get().openDriver(surfaceHolder);
			}
		} catch (IOException ioe) {
			showExitDialog();
			return;
		} catch (RuntimeException e) {
			showExitDialog();
			return;
		}
		// An existing handler is kept, so repeated calls never create a second one.
		if (handler == null) {
			handler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}
	@Override
	public void handleDecodeResult(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultString = obj.getText();
		// The check runs on the untrimmed text, and only a text of length zero counts as a failed
		// scan.
		if (resultString.equals("")) {
			Toast.makeText(activity, "Scan failed!", Toast.LENGTH_SHORT).show();
		}else {
			Intent intent=new Intent();
			intent.putExtra("type","2");
			intent.putExtra("billId",resultString.trim());
			// The result is set on the parent activity, so this fragment's activity must be hosted
			// in one. The extras are type "2" and the trimmed text as billId.
			activity.getParent().setResult(Activity.RESULT_OK, intent);
			activity.getParent().finish();
		}
	}
	private void initBeepSound() {
		// The player is built once and then reused. It is not built while the beep is off.
		if (playBeep && mediaPlayer == null) {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// When loading the sound fails, the player is dropped and later scans make no
				// sound.
				mediaPlayer = null;
			}
		}
	}
	/**
	 * Vibration length in milliseconds, the unit Vibrator.vibrate takes.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
	@Override
	public void startPreview() {
		viewfinderView.refresh();
	}

	// Rewinds the beep so it can be played again
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			MediaPlayer mp = mediaPlayer;
			mp.seekTo(0);
		}
	};
}
