/*
 * Builds a transparent, title-less dialog whose content and window attributes come from
 * overridable hooks that the constructor reads once: layout id or custom view, width, height, dim,
 * alpha, offsets, gravity and outside-touch cancelling. The constructor also registers the dialog
 * with EventHub against the owning activity, so the dialog is dismissed when that activity is
 * destroyed. When isCountedDialog returns true, show sets a window flag on the activity through
 * ActivityFlags and dismiss clears it.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.BaseFragAct;

import app.compat.ActivityFlags;
import event.EventHub;

public abstract class BaseCenterDialog extends Dialog {

    private Activity activity;

    protected BaseCenterDialog(Activity activity) {
        super(activity, R.style.app_Theme_dialog_transparent);
        // The activity must be a BaseFragAct, or this cast throws.
        EventHub.register((BaseFragAct) activity, this, new EventHub.DestroyCallback<BaseFragAct>() {
            @Override
            public void onDestroy(BaseFragAct activity, Object receiver) {
                ((BaseCenterDialog) receiver).dismiss();
            }
        });
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉对话框标题
        // A layout id of 0 falls back to getCustomView. All hooks run inside this constructor,
        // before a subclass's own field initializers and constructor body, so overrides must not
        // depend on them.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        } else {
            setContentView(getCustomView());
        }

        Window window = this.getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        lp.dimAmount = getDimAmount();
        lp.width = getWidth();
        lp.height = getHeight();

        // Offsets and gravity are written only when non-zero, so 0 keeps the window's existing
        // value. A non-zero getGravity replaces the CENTER set above.
        if (getXOffset() != 0) {
            lp.x = getXOffset();
        }
        if (getYOffset() != 0) {
            lp.y = getYOffset();
        }
        if (getGravity() != 0) {
            lp.gravity = getGravity();
        }

        lp.alpha = getAlpha();
        window.setAttributes(lp);

        setCanceledOnTouchOutside(isCancelableOnTouchOutside());
    }

    protected Activity getActivity() {
        return activity;
    }

    protected abstract int getLayoutId();

    protected View getCustomView() {
        return null;
    }

    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected Float getDimAmount() {
        return 0.45f;
    }

    protected Float getAlpha() {
        return 0.95f;
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getXOffset() {
        return 0;
    }

    protected int getYOffset() {
        return 0;
    }

    protected int getGravity() {
        return 0;
    }

    protected boolean isCountedDialog() {
        return true;
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    protected void onDismissed() {
    }

    @Override
    public void dismiss() {
        // The flag is cleared before the window closes, and the onDismissed hook runs last, after
        // super.dismiss.
        if (isCountedDialog()) {
            ActivityFlags.setWindowFlag(activity, false);
        }
        super.dismiss();
        onDismissed();
    }

    @Override
    public void show() {
        try {
            // Showing is skipped while the activity is finishing or the dialog is already up, and
            // any exception from showing is swallowed. The flag is set only after super.show
            // returns.
            if (!activity.isFinishing() && !isShowing()) {
                super.show();
                if (isCountedDialog()) {
                    ActivityFlags.setWindowFlag(activity, true);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
