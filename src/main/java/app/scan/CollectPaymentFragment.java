/*
 * Runs a camera barcode scan that collects a payment. Each decoded code is sent to
 * ShouQianBaPayTask along with the member's amount, phone and operation type from the launching
 * intent. The returned bill id is then polled through ShouQianBaDetailTask until it reports
 * success or failure. onResume opens the camera either at once or, if no surface exists yet, from
 * surfaceCreated, and CaptureHandler passes decodes back to handleDecodeResult. While a bill is
 * pending, a waiting dialog with a 30-second countdown is shown and a query is re-posted every 3
 * seconds on the shared handler. Success returns the bill id to the calling activity; failure or
 * timeout opens a dialog offering to re-query or rescan.
 */
package app.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import app.camera.CameraManager;
import app.decoding.CaptureHandler;
import app.decoding.InactivityTimer;
import app.timepicker.ConfirmDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ScanBaseFragment;
import com.jalvonex.supercarstore.model.ShouQianBaDetailRequest;
import com.jalvonex.supercarstore.model.ShouQianBaDetailResult;
import com.jalvonex.supercarstore.model.ShouQianBaInfoMember;
import com.jalvonex.supercarstore.model.ShouQianBaPayMemberRequest;
import com.jalvonex.supercarstore.model.ShouQianBaPayResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.zxing.view.ViewfinderView;

import app.task2.ShouQianBaDetailTask;
import app.task2.ShouQianBaPayTask;

import java.io.IOException;
import java.util.Vector;

import org.android.tools.Toast.ToastUtils;

/**
 * 扫一扫
 * 
 */
@SuppressLint("UseSparseArrays")
public class CollectPaymentFragment extends ScanBaseFragment implements SurfaceHolder.Callback{

	private static final String TAG = CollectPaymentFragment.class.getSimpleName();

	private ViewfinderView viewfinder;

    private Activity activity;
    
    private CaptureHandler captureHandler;
	private SurfaceView surfaceView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; resumeCamera reads it to decide whether to
	 * open the camera now or register this fragment as the surface callback and wait.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private ShouQianBaInfoMember memberInfo;
	/**
	 * Bill id returned by the pay task; status queries and the result intent both read it, so it
	 * must be set before queryPayStatus runs.
	 */
	private String paymentBillId;
	/**
	 * Non-null while the waiting dialog is up; showWaitingDialog checks it so repeated 3-second
	 * polls neither stack dialogs nor restart the countdown.
	 */
	private ConfirmDialog payDialog;
	private PayCountDownTimer countDownTimer;
	
	
    /**
     * Rewinds after each play so the next start() in playBeepAndVibrate replays the beep from its
     * beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	
	/**
	 * Asks for the status of paymentBillId and branches on billStatus: "0" keeps polling, "1"
	 * finishes with the result, "2" stops the countdown and dialog. Any other status, or a
	 * successful reply with no result object, posts no further query.
	 */
	private void queryPayStatus() {
		ShouQianBaDetailRequest shouQianBaRequest = new ShouQianBaDetailRequest();
		shouQianBaRequest.paymentBillId = paymentBillId;
		ShouQianBaDetailTask shouQianBaDetailTask = new ShouQianBaDetailTask(activity, new TaskListener<ResponseResult<ShouQianBaDetailResult>>() {
			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onProgressUpdate(String... progress) {

			}

			@Override
			public void onPostExecute(ResponseResult<ShouQianBaDetailResult> result) {
				boolean mustToast = false;
				String errorMsg = activity.getString(R.string.server_error);
				if (result != null) {
					errorMsg = result.msg;
					if (result.success) {
						ShouQianBaDetailResult resultObject = result.resultObject;
						if (resultObject != null) {
							String status = resultObject.billStatus;
							if (status != null) {
								// Pending: queue the next poll in 3 seconds; showWaitingDialog
								// leaves an existing dialog and its countdown untouched.
								if ("0".equals(status)) {// 支付中
									//延迟3秒查询状态
									handler.postDelayed(queryStatusRunnable, 3000);
									showWaitingDialog("收款中，为避免交易失败，请勿退出本页面");
								} else if("1".equals(resultObject.billStatus)) {// 支付成功
									returnResult();
								} else if ("2".equals(resultObject.billStatus)) {// 支付失败
									if (countDownTimer != null) {
										countDownTimer.cancel();
									}
									if (payDialog != null) {
										payDialog.dismiss();
										payDialog = null;
									}
									// scanEnabled is false only after rescan was chosen in the
									// fail dialog; that re-query's failure is absorbed here and
									// the flag restored, so no second fail dialog appears.
									if (scanEnabled) {
										showFailDialog(resultObject.failReason);
									}else{
										scanEnabled = true;
									}
								}
							}
						}
					} else {
						mustToast = true;
					}
				} else {
					mustToast = true;
				}
				if (mustToast) {
		    		ToastUtils.showSampleToast(activity, errorMsg);
				}
			}
		});
		shouQianBaDetailTask.setRequest(shouQianBaRequest);
		shouQianBaDetailTask.execute();
	}

    /**
     * Holds the delayed status polls; onDetach and the countdown's onFinish remove
     * queryStatusRunnable from it so no query fires after leaving or timing out.
     */
    private Handler handler = new Handler();
    
    private Runnable queryStatusRunnable =new Runnable() {

		@Override
		public void run() {
			queryPayStatus();
		}
    	
    };
    
	/**
	 * Restarts preview and decoding so another code can be scanned; with no CaptureHandler, as
	 * after onPause, nothing happens.
	 */
	private void quitCapture() {
		if (captureHandler != null) {
			captureHandler.restartPreviewAndDecode();
		}
	}
    
    
    /**
     * Non-cancellable dialog with two exits: confirm re-queries the same bill, while cancel
     * restarts scanning, clears scanEnabled and re-queries so a reported failure is absorbed
     * silently.
     */
    private void showFailDialog(String message) {
    	ConfirmDialog dialog=new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirmClick() {
				queryPayStatus();
			}

			@Override
			public void onCancelClick() {
				quitCapture();
				scanEnabled = false;
				queryPayStatus();
			}

		});
    	dialog.setCancelVisible(true);
    	dialog.setTitleText("提示");
    	dialog.setMessageText(message);
    	dialog.setCancelText("重新扫码");
    	dialog.setConfirmText("收款成功");
    	dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
    
    
    private boolean scanEnabled = true;
    
	/**
	 * Runs on every onResume. The beep is off unless the ringer is in normal mode, so in silent or
	 * vibrate mode scans only vibrate.
	 */
	private void resumeCamera() {
		surfaceView.setVisibility(View.VISIBLE);
		viewfinder.setVisibility(View.VISIBLE);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			openCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeep();
		vibrate = true;
	}
	
    /**
     * Sends the scanned code as dynamicId, adding member fields only when memberInfo is present; a
     * returned bill id starts polling, and any failure restarts scanning and toasts the server
     * message or the generic error.
     */
    private void submitPayment(String dynamicId) {
    	ShouQianBaPayMemberRequest shouQianBaRequest = new ShouQianBaPayMemberRequest();
    	shouQianBaRequest.dynamicId = dynamicId;
    	if (memberInfo != null) {
    		shouQianBaRequest.totalAmount = memberInfo.totalAmount;
    		shouQianBaRequest.clientPhone = memberInfo.clientPhone;
    		shouQianBaRequest.operationType = memberInfo.operationType;
		}
		ShouQianBaPayTask shouQianBaPayTask = new ShouQianBaPayTask(activity, new TaskListener<ResponseResult<ShouQianBaPayResult>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... progress) {

			}

			@Override
			public void onPostExecute(ResponseResult<ShouQianBaPayResult> result) {
				dismissProgressDialog();
				boolean mustToast = false;
				String errorMsg = activity.getString(R.string.server_error);
				if (result != null) {
					errorMsg = result.msg;
					if (result.success) {
						ShouQianBaPayResult resultObject = result.resultObject;
						if (resultObject != null) {
							String paymentBillId = resultObject.paymentBillId;
							if (paymentBillId != null) {
								CollectPaymentFragment.this.paymentBillId = paymentBillId;
								queryPayStatus();
							} else {
								mustToast = true;
							}
						} else {
							mustToast = true;
						}
					} else {
						mustToast = true;
					}
				} else {
					mustToast = true;
				}
				if (mustToast) {
					quitCapture();
		    		ToastUtils.showSampleToast(activity, errorMsg);
    			}
			}
		});
		shouQianBaPayTask.setRequest(shouQianBaRequest);
		shouQianBaPayTask.execute();
	}

	/**
	 * Shows a non-dismissable dialog whose disabled confirm button displays the seconds left, then
	 * starts the 30-second countdown; the message from the first call stays until the dialog is
	 * dismissed.
	 */
	private void showWaitingDialog(String message) {
		if (payDialog == null) {
			payDialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
				
				@Override
				public void onConfirmClick() {
					
				}

				@Override
				public void onCancelClick() {

				}
			});
			payDialog.setCancelVisible(false);
			payDialog.setTitleText("提示");
			payDialog.setMessageText(message);
			payDialog.setConfirmEnabled(false);
			payDialog.setConfirmText("30S");
			payDialog.setCancelable(false);
			payDialog.setCanceledOnTouchOutside(false);
			payDialog.show();
			startCountDown();
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.movable_fragment_collect_payment;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		bindViews(view);
		setListener();
		init();
	}
	
	private void init() {
		memberInfo = (ShouQianBaInfoMember) activity.getIntent().getSerializableExtra("shou_qian_ba_member_info");
		// Without a camera, only the exit dialog is shown; neither CameraManager nor
		// inactivityTimer is set up.
		if (ScanBaseFragment.isCameraAvailable()) {
			CameraManager.init(activity.getApplication());
			hasSurface = false;
	        inactivityTimer = new InactivityTimer(activity);
			viewfinder.setTopText("请扫描客户付款码|条形码");
			viewfinder.setBottomText("支持支付宝、微信、银联");
		} else {
        	showExitDialog();
		}
	}

    private void startCountDown() {
		// 30 000 ms in total with a tick every 1 000 ms; the timer alone decides the timeout,
		// however many polls have run.
		countDownTimer = new PayCountDownTimer(30 * 1000, 1000);
		countDownTimer.start();
    }

    private class PayCountDownTimer extends CountDownTimer {

		public PayCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Timeout: the waiting dialog closes and the queued poll is removed before the fail dialog
		 * appears, leaving the user to choose between re-querying and rescanning.
		 */
		@Override
		public void onFinish() {
			//支付失败
			if (null != payDialog) {
				payDialog.dismiss();
				payDialog = null;
			}
			if (null != handler) {
				handler.removeCallbacks(queryStatusRunnable);
			}
			showFailDialog("本次收款未成功，请重新收款或再次确认收款结果");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			payDialog.setConfirmText((millisUntilFinished/1000) + "S");
		}

	}
    
    private void setListener() {
    	
    }

	private void bindViews(View view) {
        surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
        viewfinder = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeCamera();
	}
	
	/**
	 * Stops decoding and releases the camera; nulling captureHandler makes openCamera build a
	 * fresh one on the next resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		if (CameraManager.get() != null) {
			CameraManager.get().closeDriver();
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

	/**
	 * Stops the countdown and any pending poll so neither acts on dialogs or the activity after
	 * detach.
	 */
	@Override
	public void onDetach() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		handler.removeCallbacks(queryStatusRunnable);
		super.onDetach();
	}

	/**
	 * Prepares the player once and only when beeping is allowed, at 10% volume; if loading the raw
	 * beep fails, mediaPlayer stays null and scans only vibrate.
	 */
	private void initBeep() {
		if (playBeep && mediaPlayer == null) {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * A RuntimeException while opening is handled like an IOException. An existing CaptureHandler
	 * is reused until onPause clears it.
	 */
	private void openCamera(SurfaceHolder holder) {
		try {
			if (CameraManager.get() != null) {
				CameraManager.get().openDriver(holder);
			}
		} catch (IOException ioe) {
			// If the driver fails to open, the exit dialog is shown and no CaptureHandler is created.
			showExitDialog();
			return;
		} catch (RuntimeException e) {
			showExitDialog();
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	/**
	 * Hands the bill id back as the "paymentBillId" extra with RESULT_OK and closes the activity.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("paymentBillId", paymentBillId);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void startPreview() {
		viewfinder.refresh();
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinder;
	}
	
	@Override
	public Handler getHandler() {
		return captureHandler;
	}

	/**
	 * Feedback is given first; non-empty text starts a payment, while empty text only toasts a
	 * scan-failure message.
	 */
	@Override
	public void handleDecodeResult(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String result = obj.getText();
		if (result.equals("")) {
			Toast.makeText(activity, "扫描失败", Toast.LENGTH_SHORT).show();
		} else {
			submitPayment(result);
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

}
