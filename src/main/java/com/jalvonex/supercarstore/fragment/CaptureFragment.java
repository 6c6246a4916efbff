/*
 * A barcode scanning screen that reads codes from the camera preview on a SurfaceView, with a
 * numeric manual entry fallback; both paths hand the code string to the hosting activity as the
 * "result" extra with RESULT_OK and finish it. initView binds views and listeners and runs init.
 * onResume opens the camera at once if the surface already exists, otherwise surfaceCreated opens
 * it later. Opening the driver creates the CaptureHandler, which onPause quits and clears before
 * closing the driver. onDestroy shuts down the inactivity timer and releases the beep player.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.zxing.view.ViewfinderView;
import app.decoding.CaptureHandler;
import app.decoding.InactivityTimer;
import app.util3.SoftKeyboardUtils;

import java.io.IOException;
import java.util.Vector;

/**
 * Initial the camera
 */
@SuppressLint("UseSparseArrays")
public class CaptureFragment extends ScanBaseFragment implements
		Callback, OnClickListener {
	
	private static final String TAG = CaptureFragment.class.getSimpleName();
	
	private Activity activity;
	private SurfaceView surfaceView;
	private ViewfinderView viewfinderView;
	/**
	 * True from surfaceCreated until surfaceDestroyed; when the surface survives a pause, onResume
	 * opens the camera directly instead of waiting for the callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Created only after the driver opens, cleared on pause; getHandler exposes it, so it is null
	 * whenever the camera is closed.
	 */
	private CaptureHandler captureHandler;
	/**
	 * Both decode settings are reset to null on every resume, so each new handler receives null
	 * formats and character set.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;

	// manual input.
	private Button confirmButton;
	private Button manualInputButton;
	private ClearEditTextForSearch searchEditText;
	private LinearLayout inputLayout;
	
	private void initViews(View view) {
		surfaceView = (SurfaceView)view.findViewById(R.id.surface);
		viewfinderView = (ViewfinderView)view.findViewById(R.id.viewfinder_view);
		inputLayout = (LinearLayout)view.findViewById(R.id.manual_input_layout);
		searchEditText = (ClearEditTextForSearch)view.findViewById(R.id.search_edittext);
		confirmButton = (Button)view.findViewById(R.id.button_sure);
	    manualInputButton = (Button)view.findViewById(R.id.button_input);
	}
	
	/**
     * initial UI and parameter
     */
    private void init(){
    	// With no camera the exit dialog is shown and the timer, CameraManager and hint setup
    	// below are all skipped.
    	if(!isCameraAvailable()){
    		showExitDialog();
    		return;
    	}
    	searchEditText.getEditText().setHint("请输入条码");
    	
    	// 只允许输入数字.
    	searchEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER); 
    	
		// Runs once from initView, ahead of onResume, which reaches CameraManager.get() through
		// initCamera.
		CameraManager.init(activity.getApplication());

		hasSurface = false;
		inactivityTimer = new InactivityTimer(activity);
		viewfinderView.setTopText("将条形码放入框内，即可自动扫描");
    }

	@Override
	public void onPause() {
		super.onPause();
		
		// Quitting and nulling the handler here makes the next initCamera build a fresh one after
		// the driver reopens.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		if (CameraManager.get() != null) {
			CameraManager.get().closeDriver();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface that outlived the pause is reused at once; otherwise this fragment registers
		// as the callback and surfaceCreated opens the camera.
		if (hasSurface) {
			this.initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate ringer modes suppress the beep; vibration below is enabled regardless
		// of ringer mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// The player is prepared only once, since playBeepSound does nothing while mediaPlayer is
		// non-null.
		playBeepSound();
		vibrate = true;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		
		initViews(view);
		setListener();
		
		init();
	}
	
	/**
     *  initialize camera
     */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			if (CameraManager.get() != null) {
				CameraManager.get().openDriver(surfaceHolder);
			}
		} catch (IOException ioe) {
			// If the driver fails to open, the exit dialog is shown and no handler is created.
			showExitDialog();
			return;
		} catch (RuntimeException e) {
			showExitDialog();
			return;
		}
		// An existing handler is kept, so repeated calls do not create a second one.
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats,characterSet);
		}
	}

	@Override
	public void onDestroy() {
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Guards against opening the driver twice if the callback fires again before
		// surfaceDestroyed.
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
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void startPreview() {
		viewfinderView.refresh();
	}
	
	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return captureHandler;
	}

	@Override
	public void handleDecodeResult(Result obj, Bitmap barcode) {
		inactivityTimer.restart();
		playBeepAndVibrate();
		String result = obj.getText();
		// An empty decode shows a toast and sets no result, but the activity still finishes below,
		// so the caller sees no RESULT_OK from this path.
		if (result.equals("")) {
			Toast.makeText(activity, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			intent.putExtras(bundle);
			activity.setResult(Activity.RESULT_OK, intent);
		}
		activity.finish();
	}
	
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSound() {
		if (playBeep && mediaPlayer == null) {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Both channels play at one tenth of full volume.
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
	
			} catch (IOException e) {
				// Dropping the player makes playBeepAndVibrate skip the sound; the next resume
				// tries to prepare it again.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200L);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_capture;
	}
	
	private void setListener(){
		confirmButton.setOnClickListener(this);
        manualInputButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button_sure:
				String barcode = searchEditText.getInputText();
				// An empty entry only shows a toast and keeps the screen open.
				if (TextUtils.isEmpty(barcode)) {
					Toast.makeText(activity, "请输入条码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				SoftKeyboardUtils.hideKeyboard(searchEditText.getEditText(), activity);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", barcode);

				// The bundle matches the scan path's "result" key and adds an explicit null
				// "bitmap" extra.
				bundle.putParcelable("bitmap", null);
				
				intent.putExtras(bundle);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				break;
			case R.id.button_input:
				// Reveals the manual input row and hides the button that opened it.
				inputLayout.setVisibility(View.VISIBLE);
				manualInputButton.setVisibility(View.GONE);
				break;
		}
	}
}
