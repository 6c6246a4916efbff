/*
 * Abstract base for barcode scan screens. Each subclass supplies the camera preview, the
 * viewfinder view, the decode handler and what to do with a decoded result. On top of this it adds
 * a static camera check, progress-dialog overrides that do nothing once the activity is finishing,
 * and an exit dialog for an invalid QR code that closes the screen.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;

import com.google.zxing.Result;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.zxing.view.ViewfinderView;

public abstract class ScanBaseFragment extends BaseFragment {
    private ProgressDialog progressDialog;

    public abstract void startPreview();

    public abstract ViewfinderView getViewfinderView();

    public abstract void handleDecodeResult(Result rawResult, Bitmap barcodeBitmap);

    public abstract Handler getHandler();


    /**
     * Opens the default camera and writes its own parameters back; any exception leaves the result
     * false. The camera is released whenever open succeeded, even if setParameters then failed, so
     * the check does not keep the camera held.
     */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean canTakePicture = false;
        try {
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            canTakePicture = true;
        } catch (Exception e) {
        }
        if (camera != null) {
            camera.release();
        }
        return canTakePicture;
    }

    // 设置加载框
    @Override
    public void dismissProgressDialog() {
        // Does nothing once the activity is finishing, and only dismisses a dialog that is still
        // showing.
        if (!getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showProgressDialog() {
        if (!getActivity().isFinishing()) {
            // Each call builds a new dialog and replaces the stored reference. The back key can
            // cancel it, and the cancel listener does nothing more.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "请求发送中，请稍候");
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }

    //退出确定对话框
    private MessageDialog exitDialog;

    public void showExitDialog() {
        // The confirm and cancel callbacks both finish the activity, and the cancel button is
        // hidden, so closing this dialog ends the scan screen.
        exitDialog = new MessageDialog(getActivity(), new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                getActivity().finish();
            }

            @Override
            public void onCancelClick() {
                getActivity().finish();
            }
        });
        exitDialog.setFinishOnBack(true);
        exitDialog.setCancelVisible(false);
        exitDialog.setTitleText("提示");
        exitDialog.setMessage(getString(R.string.scan_invalid_qr_code_message));
        exitDialog.setConfirmText("确定");
        exitDialog.show();
    }
}
