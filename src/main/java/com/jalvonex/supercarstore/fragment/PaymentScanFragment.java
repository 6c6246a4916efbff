/*
 * Runs a camera barcode scanner that reads a customer's payment code and submits it as a payment
 * for the bill described by the ShouQianBaPayInfo intent extra. It then polls the payment status
 * until the payment is paid, fails or times out. The camera opens in onResume once the surface
 * exists and closes in onPause. Each decode reaches handleDecodeResult, which beeps or vibrates
 * and then calls submitPayment. A successful submit stores paymentBillId and starts
 * queryPaymentStatus, which reposts itself every 3 seconds while the bill is unpaid, under a
 * 30-second waiting dialog. A paid status, or the finish button shown when an amount was already
 * collected, hands paymentBillId back to the calling activity.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.PayTypeRequest;
import com.jalvonex.supercarstore.model.SaveAndCheckRequest;
import com.jalvonex.supercarstore.model.ShouQianBaDetailRequest;
import com.jalvonex.supercarstore.model.ShouQianBaDetailResult;
import com.jalvonex.supercarstore.model.ShouQianBaPayInfo;
import com.jalvonex.supercarstore.model.ShouQianBaPayRequest;
import com.jalvonex.supercarstore.model.ShouQianBaPayResult;
import com.jalvonex.supercarstore.model.ShouQianBaReceivedCheckDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.zxing.view.ViewfinderView;

import app.timepicker.ConfirmDialog;
import app.task2.ShouQianBaDetailTask;
import app.task2.BillShouQianBaPayTask;
import app.camera.CameraManager;
import app.decoding.CaptureHandler;
import app.decoding.InactivityTimer;

import java.io.IOException;
import java.util.Vector;

import org.android.tools.Toast.ToastUtils;

@SuppressLint({"UseSparseArrays"})
public class PaymentScanFragment extends ScanBaseFragment implements SurfaceHolder.Callback {
    private static final String TAG = PaymentScanFragment.class.getSimpleName();
    private CaptureHandler scanHandler;
    private ViewfinderView viewfinderView;
    private MediaPlayer mediaPlayer;
    // True between surfaceCreated and surfaceDestroyed. initCamera opens the camera directly only
    // when it is true; otherwise it waits for the surfaceCreated callback.
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private String characterSet;
    private boolean playBeep;
    private boolean vibrate;
    private SurfaceView surfaceView;
    private Activity activity;
    private LinearLayout paidLayout;
    private TextView paidText;
    private Button finishButton;
    // Comes from the intent when an amount was already received, and is replaced by each
    // successful submit. queryPaymentStatus and returnResult both read it.
    private String paymentBillId;
    private ShouQianBaPayInfo payInfo;
    private ConfirmDialog waitingDialog;
    private PayCountDownTimer countDownTimer;
    // Rewinding after each play lets playFeedback call start again for the next scan.
    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private Vector<BarcodeFormat> decodeFormats;
    // Used only to delay pollRunnable; onDestroy and the timeout remove any pending post.
    private Handler handler = new Handler();
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            queryPaymentStatus();
        }
    };
    // Cleared when the user picks rescan in the fail dialog, so the next failed status skips the
    // dialog once and then sets this back to true.
    private boolean canShowFailReason = true;

    @Override
    protected int getContentView() {
        return R.layout.fragment_payment_scan;
    }

    private void bindViews(View view) {
        surfaceView = (SurfaceView) view.findViewById(R.id.scan_surface);
        viewfinderView = (ViewfinderView) view.findViewById(R.id.scan_viewfinder_view);
        paidLayout = (LinearLayout) view.findViewById(R.id.layout_paid);
        paidText = (TextView) view.findViewById(R.id.tv_paid);
        finishButton = (Button) view.findViewById(R.id.btn_finish);
    }

    private void setListener() {
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        bindViews(rootView);
        setListener();
        init();
    }

    private void init() {
        payInfo = (ShouQianBaPayInfo) activity.getIntent().getSerializableExtra("shou_qian_ba_pay_info");

        // Without a camera, init returns before CameraManager and the inactivity timer are set up.
        if (!ScanBaseFragment.isCameraAvailable()) {
            showExitDialog();
            return;
        }

        CameraManager.init(activity.getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(activity);

        viewfinderView.setTopText("请扫描客户付款码|条形码");
        viewfinderView.setBottomText("支持支付宝、微信、银联");
        if (payInfo != null) {
            ShouQianBaReceivedCheckDetail checkDetail = payInfo.shouQianBaReceivedCheckDetail;
            if (checkDetail != null) {
                String checkAccountAmount = checkDetail.shouQianBaCheckAmount;
                // Only a positive checked amount shows the paid banner: "0" skips it, while "12.5"
                // shows it with that amount and enables the finish button.
                if (checkAccountAmount != null && Float.parseFloat(checkAccountAmount) > 0) {
                    paymentBillId = payInfo.shouQianBaReceivedCheckDetail.paymentBillId;
                    paidLayout.setVisibility(View.VISIBLE);
                    paidText.setText("本单已收款：" + "¥" + checkAccountAmount);
                    finishButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            returnResult();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The decode handler is stopped and nulled before the driver closes, so openCamera builds
        // a fresh handler on the next resume.
        if (scanHandler != null) {
            scanHandler.quitSynchronously();
            scanHandler = null;
        }
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) cameraManager.closeDriver();
    }

    @Override
    public void onResume() {
        super.onResume();
        initCamera();
    }

    private void initCamera() {
        surfaceView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface already exists, the camera opens at once. Otherwise this fragment is
        // registered as the callback and surfaceCreated opens the camera later.
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are needed for camera preview on older Android releases; newer
            // releases ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off;
        // vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
        vibrate = true;
    }

    @Override
    public void onDestroy() {
        if (inactivityTimer != null) inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Drops a pending status poll so it cannot run after the fragment is gone.
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Stops the countdown so that onTick no longer updates the waiting dialog after detach.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDetach();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard keeps a repeated surfaceCreated call from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        // Stays null until openCamera succeeds, and again after onPause.
        return scanHandler;
    }

    @Override
    public void startPreview() {
        viewfinderView.refresh();
    }

    @Override
    public void handleDecodeResult(Result rawResult, Bitmap barcode) {
        // Resets the inactivity timer, because a scan counts as user activity.
        inactivityTimer.onActivity();
        playFeedback();

        String result = rawResult.getText();
        // An empty decode only shows a toast; no payment request is sent.
        if (result.equals("")) {
            Toast.makeText(activity, "扫描失败", Toast.LENGTH_SHORT).show();
        } else {
            submitPayment(result);
        }
    }

    private void submitPayment(String paymentNumber) {
        ShouQianBaPayRequest request = new ShouQianBaPayRequest();
        // The scanned text is sent as dynamicId. billId is filled only when payInfo,
        // saveAndCheckRequest and checkInfo are all non-null.
        request.dynamicId = paymentNumber;
        if (payInfo != null) {
            SaveAndCheckRequest saveAndCheckRequest = payInfo.saveAndCheckRequest;
            if (saveAndCheckRequest != null) {
                PayTypeRequest checkInfo = saveAndCheckRequest.checkInfo;
                if (checkInfo != null) {
                    request.billId = checkInfo.billId;
                }
            }
            request.totalAmount = payInfo.totalAmount;
            request.carNumber = payInfo.carNumber;
            request.billType = payInfo.billType;
        }
        BillShouQianBaPayTask task2 = new BillShouQianBaPayTask(activity, new TaskListener<ResponseResult<ShouQianBaPayResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... params) {

            }

            @Override
            public void onPostExecute(ResponseResult<ShouQianBaPayResult> result) {
                dismissProgressDialog();
                // The submit counts as successful only when the server returns a paymentBillId.
                // Anything else restarts scanning and toasts the message.
                boolean succ = false;
                String msg = activity.getString(R.string.default_failed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        if (result.resultObject != null && result.resultObject.paymentBillId != null) {
                            succ = true;
                            paymentBillId = result.resultObject.paymentBillId;
                            queryPaymentStatus();
                        }
                    }
                }
                if (!succ) {
                    quitScanHandler();
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task2.setRequest(request);
        task2.execute();
    }

    private void quitScanHandler() {
        // Restarts the preview and decoding so that the next code can be scanned.
        if (scanHandler != null) scanHandler.restartPreviewAndDecode();
    }

    private void playFeedback() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms on every decode.
            vibrator.vibrate(200L);
        }
    }

    private void initBeep() {
        // The player is built once and only while the beep is enabled. It plays the raw beep
        // resource at 0.1 volume on the music stream.
        if (playBeep && mediaPlayer == null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves the player null, so playFeedback then only vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager cameraManager = CameraManager.get();
            // If the camera fails to open, the exit dialog is shown and no handler is created.
            if (cameraManager != null)
                cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            showExitDialog();
            return;
        } catch (RuntimeException e) {
            showExitDialog();
            return;
        }
        // An existing handler is reused, so a second open does not start a second decoder.
        if (scanHandler == null) {
            scanHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    private void queryPaymentStatus() {
        ShouQianBaDetailRequest request = new ShouQianBaDetailRequest();
        // Queries whatever paymentBillId is current: the one from the last successful submit, or
        // the one from the intent.
        request.paymentBillId = paymentBillId;
        ShouQianBaDetailTask task = new ShouQianBaDetailTask(activity, new TaskListener<ResponseResult<ShouQianBaDetailResult>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... strings) {

            }

            @Override
            public void onPostExecute(ResponseResult<ShouQianBaDetailResult> result) {
                boolean success = true;
                String msg = activity.getString(R.string.default_failed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        ShouQianBaDetailResult detailResult = result.resultObject;
                        if (detailResult != null) {
                            String billStatus = detailResult.billStatus;
                            if (billStatus != null) {
                                // Status 0 is unpaid. A new poll is posted for 3 seconds later,
                                // and showWaitingDialog returns early once the dialog exists, so
                                // the 30-second countdown starts only once per wait.
                                if ("0".equals(billStatus)) {
                                    // 未支付
                                    handler.postDelayed(pollRunnable, 3000);
                                    showWaitingDialog("收款中，为避免交易失败，请勿退出本页面");
                                } else if ("1".equals(detailResult.billStatus)) {
                                    // 已支付
                                    if (waitingDialog != null) {
                                        waitingDialog.dismiss();
                                        waitingDialog = null;
                                    }
                                    returnResult();
                                } else if ("2".equals(detailResult.billStatus)) {
                                    // 支付失败
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    if (waitingDialog != null) {
                                        waitingDialog.dismiss();
                                        waitingDialog = null;
                                    }
                                    if (canShowFailReason) {
                                        showFailDialog(detailResult.failReason);
                                    } else {
                                        canShowFailReason = true;
                                    }
                                }
                            }
                        }
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
                // Only a null or failed response shows a toast. A null status or an unknown status
                // ends polling silently, because no new poll is posted.
                if (!success) ToastUtils.showSampleToast(activity, msg);
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void returnResult() {
        Intent intent = new Intent();
        // The caller receives the bill id under "paymentBillId" with RESULT_OK, and then this
        // activity closes.
        intent.putExtra("paymentBillId", paymentBillId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void showFailDialog(String msg) {
        ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmClick() {
                // Confirming triggers one more status query, so the screen finishes only if the
                // server then reports the bill as paid.
                queryPaymentStatus();
            }

            @Override
            public void onCancelClick() {
                // Rescan restarts decoding and re-queries the status, with canShowFailReason
                // cleared so a repeated failure does not reopen this dialog.
                quitScanHandler();
                canShowFailReason = false;
                queryPaymentStatus();
            }
        });
        dialog.setCancelVisible(true);
        dialog.setTitleText("提示");
        dialog.setMessageText(msg);
        dialog.setCancelText("重新扫码");
        dialog.setConfirmText("收款成功");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showWaitingDialog(String msg) {
        // Returns early if a waiting dialog already exists, so repeated unpaid polls neither stack
        // dialogs nor restart the timer.
        if (waitingDialog != null) return;
        waitingDialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmClick() {

            }

            @Override
            public void onCancelClick() {

            }
        });

        waitingDialog.setCancelVisible(false);
        waitingDialog.setTitleText("提示");
        waitingDialog.setMessageText(msg);
        // The disabled confirm button serves as the countdown label, starting at "30S".
        waitingDialog.setConfirmEnabled(false);
        waitingDialog.setConfirmText("30S");
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.show();
        startCountDown();
    }

    private void startCountDown() {
        // Thirty seconds in total, ticking once per second.
        countDownTimer = new PayCountDownTimer(30 * 1000, 1000);
        countDownTimer.start();
    }

    private class PayCountDownTimer extends CountDownTimer {
        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining time is shown in whole seconds: 29500 ms gives 29500 / 1000 = 29,
            // displayed as "29S".
            waitingDialog.setConfirmText(millisUntilFinished / 1000 + "S");
        }

        @Override
        public void onFinish() {
            if (waitingDialog != null) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }
            if (handler != null) {
                // Polling stops at timeout before the fail dialog lets the user re-check or
                // rescan.
                handler.removeCallbacks(pollRunnable);
            }
            showFailDialog("本次收款未成功，请重新收款或再次确认收款结果");
        }
    }
}
