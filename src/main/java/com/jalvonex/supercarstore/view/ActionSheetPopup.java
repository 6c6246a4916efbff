/*
 * Builds a full-screen, focusable PopupWindow that lists menu entries, with an arrow image on one
 * side and fade and slide entry animations. show and showAligned only fill in defaults (right
 * arrow, right position) and pass on to showPopup. The back key, a touch that reaches the popup
 * view, and a row click (through MenuAdapter and ItemClickListener) all close the popup through
 * dismiss. dismiss plays fade-out and slide-out animations and removes the window only when the
 * slide-out ends. showPopup hands the popup view, window and listener to MenuAdapter, so each row
 * can close the window itself and report its MenuItem.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import app.util3.DeviceUtils;
import app.util3.NetworkUtils;
import com.jalvonex.supercarstore.R;

/**
 * 菜单弹出框
 */
public class ActionSheetPopup {
    /**
     * Holds the data for one row: title is the text shown, and code is not read here but goes back
     * to the listener with the item.
     */
    public static class MenuItem {
        public String title;
        public int code;
    }

    /**
     * Receives the tapped MenuItem after its close animation has already been started.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(MenuItem item);
    }

    /**
     * Picks which arrow image showPopup makes visible.
     */
    public enum Side {
        LEFT,
        RIGHT
    }

    /**
     * CENTER centres the list horizontally and pushes it down by the anchor view's height; RIGHT
     * keeps the gravity and margins from the layout.
     */
    public enum Position2 {
        CENTER,
        RIGHT
    }

    /**
     * 显示菜单弹出框
     */
    public static void show(final Activity activity, View parentView, final ArrayList<MenuItem> menus,
                            OnItemSelectedListener listener) {
        // Defaults to the right-hand arrow.
        showAligned(activity, parentView, menus, listener, Side.RIGHT);
    }

    /**
     * 显示菜单弹出框
     *
     * @param side Top Operation Menu Left Or Right
     */
    public static void showAligned(Activity activity, View parentView, ArrayList<MenuItem> menus,
                                   OnItemSelectedListener listener, Side side) {
        // Defaults to Position2.RIGHT, so the list keeps its layout position.
        showPopup(activity, parentView, menus, listener, side, Position2.RIGHT);
    }

    /**
     * @param side Top Operation Menu Left Or Right
     */
    public static void showPopup(final Activity activity, View parentView, final ArrayList<MenuItem> menus,
                                 OnItemSelectedListener listener, Side side, Position2 position) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.pop_menu_list, null);
        // The window fills its parent in both directions and is created focusable, so it covers
        // the screen and receives key events.
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popupWindow.setFocusable(true);
        // Needed so the root view can hold focus and its OnKeyListener gets the back key.
        popupView.setFocusableInTouchMode(true);

        // 监听返回事件
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key is consumed; any other key returns false and goes to normal
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss(activity, popupView, popupWindow);
                    return true;
                }
                return false;
            }
        });

        // 监听点击事件
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the root view starts the animated close; returning false
                // lets the event continue.
                dismiss(activity, popupView, popupWindow);
                return false;
            }
        });

        ImageView leftArrowView = (ImageView) popupView.findViewById(R.id.left_arrow_view);
        ImageView rightArrowView = (ImageView) popupView.findViewById(R.id.right_arrow_view);
        // If side is null, neither branch runs and both arrows keep the visibility set in the
        // layout.
        if (Side.LEFT == side) {
            leftArrowView.setVisibility(View.VISIBLE);
            rightArrowView.setVisibility(View.GONE);
        } else if (Side.RIGHT == side) {
            leftArrowView.setVisibility(View.GONE);
            rightArrowView.setVisibility(View.VISIBLE);
        }

        View background = popupView.findViewById(R.id.background_2);
        // setAnimation, not startAnimation, so the fade runs when the view is first drawn after
        // showAtLocation.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.action_sheet_fade_in);
        background.setAnimation(fadeInAnimation);

        LinearLayout llPopupAnim = (LinearLayout) popupView.findViewById(R.id.container_2);
        Animation translateAnimation = AnimationUtils.loadAnimation(activity, R.anim.action_sheet_slide_in);
        llPopupAnim.setAnimation(translateAnimation);
        // On tablets the margins are replaced with 10dp at the sides and 68dp at the top,
        // converted through NetworkUtils.dipToPx.
        if (DeviceUtils.isTablet()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llPopupAnim.getLayoutParams();
            layoutParams.setMargins(NetworkUtils.dipToPx(activity, 10.0F), NetworkUtils.dipToPx(activity, 68.0F), NetworkUtils.dipToPx(activity,
                    10.0F), 0);
            llPopupAnim.setLayoutParams(layoutParams);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llPopupAnim.getLayoutParams();
        // CENTER overwrites all four margins, including any tablet margins: with a 120px-tall
        // anchor the list starts 120px down and has no side margins.
        if (position == Position2.CENTER) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, parentView.getHeight(), 0, 0);
        }
        llPopupAnim.setLayoutParams(layoutParams);

        ListView menuListView = (ListView) popupView.findViewById(R.id.list_view_2);
        // The same menus list is passed as the adapter data and as menuItems, which MenuAdapter
        // uses to find the last row.
        MenuAdapter menuAdapter = new MenuAdapter(activity, menus, R.layout.pop_menu_list_item, activity, popupView, popupWindow, listener
                ,menus);
        menuListView.setAdapter(menuAdapter);

        // Because the window fills its parent, NO_GRAVITY at 0,0 places it at the top left;
        // parentView only supplies the window token.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 带动画关闭弹出框
     */
    static void dismiss(Activity activity, View view, PopupWindow popupWindow) {
        // Package-private so ItemClickListener can close the popup with the same animation.
        dismissWithAnimation(activity, view, popupWindow);
    }

    /**
     * 对话框退出时的动画效果
     */
    private static void dismissWithAnimation(Activity activity, View view, final PopupWindow popupWindow) {
        // Does nothing when there is no window or it is no longer showing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }

        View background = view.findViewById(R.id.background_2);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.action_sheet_fade_out);
        // The fade-out runs next to the slide-out, but the window waits only for the slide-out.
        background.startAnimation(fadeOutAnimation);

        final LinearLayout llPopupAnim = (LinearLayout) view.findViewById(R.id.container_2);
        Animation translateAnimation = AnimationUtils.loadAnimation(activity, R.anim.action_sheet_slide_out);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the window here keeps it on screen until the slide-out has finished.
                popupWindow.dismiss();
            }
        });
        llPopupAnim.startAnimation(translateAnimation);

    }
}
