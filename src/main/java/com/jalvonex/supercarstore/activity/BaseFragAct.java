package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.widget.MyProgressBarDialog;

import event.EventHub;

/**
 * Root of the app's activities. Each one is registered with ActivityNavigator while it lives, so
 * that logout and the finish helpers reach it, and unregisters from EventHub when destroyed, so
 * that what was tied to it (dialogs, handlers, tasks) is released. It owns one progress dialog,
 * created on first use and reused.
 */
public class BaseFragAct extends FragmentActivity implements EventHub.EventSubscriber {
    private MyProgressBarDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!shouldShowTitle()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        ActivityNavigator.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        ActivityNavigator.removeActivity(this);
        EventHub.unregister(this);
        super.onDestroy();
    }

    /**
     * Screens that draw no window title (the splash) return false.
     */
    protected boolean shouldShowTitle() {
        return true;
    }

    public ActivityNavigator.ActivityType getActivityType() {
        return ActivityNavigator.ActivityType.SecondFloorActivity;
    }

    protected void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new MyProgressBarDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void hideProgressDialog() {
        dismissProgressDialog();
    }

    protected void showProgress() {
        showProgressDialog();
    }

    protected void hideProgress() {
        dismissProgressDialog();
    }

    protected void showLoading() {
        showProgressDialog();
    }

    protected void hideLoading() {
        dismissProgressDialog();
    }

    protected void dismissLoading() {
        dismissProgressDialog();
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showMessage(String text) {
        showToast(text);
    }

    /**
     * A prompt with a confirm button only (a null listener just dismisses it), skipped when the
     * screen is already finishing.
     */
    protected void showConfirmDialogIfAlive(String msg) {
        if (isFinishing()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(this, null);
        dialog.setCancelVisible(false);
        dialog.setMessage(msg);
        dialog.show();
    }
}
