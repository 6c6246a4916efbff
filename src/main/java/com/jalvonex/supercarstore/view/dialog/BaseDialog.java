/*
 * Base class for dialogs with the full-screen style. The constructor sets the content from
 * getLayout, or from getContentView when getLayout returns 0, then sizes, positions and dims the
 * window through overridable hooks. These hooks run inside the super constructor, so a subclass
 * override cannot see any of its own fields yet. show and dismiss act only while the owning
 * context is an Activity that is not finishing.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvonex.supercarstore.R;

public abstract class BaseDialog extends Dialog {
    private Context context;

    protected BaseDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getLayout() != 0) {
            setContentView(getLayout());
        } else {
            setContentView(getContentView());
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        lp.dimAmount = getDimAmount();
        lp.width = getWidth();
        lp.height = getHeight();

        // A hook value of 0 leaves the window's own x, y or gravity unchanged, so 0 cannot be used
        // as an explicit value.
        if (getX() != 0) {
            lp.x = getX();
        }

        if (getY() != 0) {
            lp.y = getY();
        }

        if (getGravity() != 0) {
            lp.gravity = getGravity();
        }

        lp.alpha = getAlpha();

        window.setAttributes(lp);

        setCanceledOnTouchOutside(shouldCanceledOnTouchOutSide());
    }



    @Override
    public void dismiss() {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
        // Runs even when the window was not dismissed, so subclasses get the close callback on
        // every dismiss call.
        onClose();
    }

    @Override
    public void show() {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();
        }
	}

    protected void onClose() {

    }
    
    protected int getX() {
        return 0;
    }

    protected int getY() {
        return 0;
    }

    protected int getGravity() {
        return 0;
    }

    protected int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected Float getAlpha() {
        return 1.0f;
    }

    /**
     * The default dim strength for the FLAG_DIM_BEHIND set in the constructor: 0 means no dimming
     * and 1 means fully dark.
     */
    protected Float getDimAmount() {
        return 0.45f;
    }

    protected abstract int getLayout();

    protected View getContentView() {
        return null;
    }

    protected boolean shouldCanceledOnTouchOutSide() {
        return true;
    }

    protected boolean shouldChangeStatuesBarIconColor() {
        return true;
    }


}
