/*
 * Dialog pinned to the bottom of the screen over a dimmed backdrop, as wide as the screen and only
 * as tall as its content.
 */
package app.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.jalvonex.supercarstore.R;

import app.util3.ScreenSizeUtils;

public class BottomDialog extends Dialog {

    private static final String TAG = BottomDialog.class.getSimpleName();

    public BottomDialog(Context context , int resId) {
        // The theme is fixed here for every subclass; resId only selects the content layout.
        super(context, R.style.transparentBgWithoutTitle);
        setContentView(resId);
        //dialog 触碰外部能否关闭
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // The dim flag has to be set for the dimAmount below to have any effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        //背景变暗程度
        lp.dimAmount = 0.4f;
        int width = ScreenSizeUtils.getScreenWidth();
        ScreenSizeUtils.getScreenHeight();
        lp.width = width;        //宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度
        lp.alpha = 1.0f;//透明度
        // Changes to the copied attributes only take effect once they are written back to the
        // window.
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }


}
