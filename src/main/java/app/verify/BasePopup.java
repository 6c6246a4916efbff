/*
 * Base class for popups that slide in from the bottom and are as tall as the screen. The
 * constructor inflates the subclass layout from getLayoutId, sets the window's size and focus, and
 * loads the enter and exit animations. It then passes the inflated root to onInitView. Both
 * abstract methods therefore run before any subclass constructor body or field initializer, so
 * they must not rely on subclass state. Subclasses attach the animations to a view and show the
 * window with showAtBottom.
 */
package app.verify;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.netease.nim.uikit.R;

import app.util3.ScreenSizeUtils;

public abstract class BasePopup extends PopupWindow implements View.OnClickListener {
    public static final String TAG = BasePopup.class.getSimpleName();
    private Animation showAnim;
    private Animation hideAnim;
    public Activity activity;

    public BasePopup(Activity context) {
        activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(getLayoutId(), null);
        setContentView(parent);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenSizeUtils.getScreenHeight());
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        parent.setFocusableInTouchMode(true);
        showAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        hideAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
        // Runs last, so the window settings and both animations already exist when the subclass
        // builds its views.
        onInitView(parent);
    }

    abstract public void onInitView(View parent);

    abstract public int getLayoutId();

    public void startEnterAnimation(View view) {
        view.setAnimation(showAnim);
    }

    public void startExitAnimation(View view) {
        view.setAnimation(hideAnim);
    }

    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
