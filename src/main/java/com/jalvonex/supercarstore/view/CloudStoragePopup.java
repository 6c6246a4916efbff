/*
 * Shows a full-screen popup anchored to the bottom of the screen for buying cloud storage, and
 * passes the chosen pay-type code and the confirm tap to a listener from the caller. show builds
 * the window and stores it in the shared static popupWindow. It then wires the back-key, touch,
 * cancel, pay-row and confirm handlers, attaches entry animations and displays the window. The
 * dismiss listener sets popupWindow back to null, which is why the key and touch handlers check
 * for null first. Only one popup is tracked at a time, because each call to show overwrites the
 * field.
 */
package com.jalvonex.supercarstore.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

public class CloudStoragePopup {
    /**
     * Holds the window currently shown; show sets it and the dismiss listener clears it to null.
     */
    public static PopupWindow popupWindow = null;

    /**
     * selectPayType receives "5" or "4" as the user switches rows, and confirm fires on the
     * confirm button; the popup does not close itself on confirm.
     */
    public interface CloudPaymentListener {
        void selectPayType(String payType);

        void confirm();
    }

    /**
     * The price string is shown after a "¥" prefix exactly as given. The listener gets
     * selectPayType("5") before the window appears, so the caller starts with that code selected.
     */
    public static void show(final Activity activity, View parent, final CloudPaymentListener listener, String price) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View diaLogView = inflater.inflate(R.layout.popup_cloud_storage, null);
        popupWindow = new PopupWindow(diaLogView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // 设置弹出窗体可获取焦点
        popupWindow.setFocusable(true);
        // 点击返回键的时候，窗体消失
        diaLogView.setFocusableInTouchMode(true);
        // Consumes the back key only while the window is showing; otherwise it returns false so
        // the key goes on to normal handling.
        diaLogView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null
                            && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Clearing the field here keeps the null checks in the key and touch handlers valid after
        // any way of dismissing the window.
        popupWindow
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow = null;
                    }
                });
        // Any touch that reaches the root view closes the window; returning false lets the event
        // keep being handled.
        diaLogView
                .setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (popupWindow != null
                                && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        return false;
                    }
                });
        TextView titleListTextView = (TextView) diaLogView
                .findViewById(R.id.text);
        final ImageView cancelImageView = (ImageView) diaLogView
                .findViewById(R.id.cancel);
        final TextView priceView = (TextView) diaLogView
                .findViewById(R.id.tv_price);

        final LinearLayout jdPayLayout = (LinearLayout) diaLogView.findViewById(R.id.jd_pay_layout);
        final ImageView jdImage = (ImageView) diaLogView.findViewById(R.id.jd_image);
        final LinearLayout payLayout = (LinearLayout) diaLogView.findViewById(R.id.pay_layout);
        final ImageView alipayImage = (ImageView) diaLogView.findViewById(R.id.alipay_image);

        Button confirmBtn = (Button) diaLogView.findViewById(R.id.btn_confirm);

        titleListTextView.setText("购买云存储服务");
        priceView.setText("¥" + price);
        jdImage.setImageResource(R.drawable.jd_pay);
        // Sets the default selection: the jd_pay_layout row is marked by the image above and its
        // code "5" is reported.
        listener.selectPayType("5");

        cancelImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudStoragePopup.dismiss();
            }
        });

        // The chosen row gets the jd_pay drawable and the other row gets mall_alipay_icon, so this
        // image swap is the only visual mark of selection; a repeat tap sends the same code again.
        jdPayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectPayType("5");
                jdImage.setImageResource(R.drawable.jd_pay);
                alipayImage.setImageResource(R.drawable.mall_alipay_icon);
            }
        });
        payLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectPayType("4");
                jdImage.setImageResource(R.drawable.mall_alipay_icon);
                alipayImage.setImageResource(R.drawable.jd_pay);
            }
        });

        // Only notifies the listener; closing the window after confirm is left to the caller
        // through dismiss().
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirm();
            }
        });

        TextView cancel_text1 = (TextView) diaLogView.findViewById(R.id.cancel_text);
        LinearLayout menuLayout = (LinearLayout) diaLogView.findViewById(R.id.scenicspot_menu_layout);
        Animation animation = AnimationUtils.loadAnimation(activity,
                R.anim.popstyle);
        Animation textAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.alpha);
        // The animations are attached before showAtLocation so they run when the views are first
        // drawn.
        menuLayout.setAnimation(animation);
        cancel_text1.setAnimation(textAnimation);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Closes the current window; the dismiss listener then sets popupWindow to null.
     */
    public static void dismiss() {
        popupWindow.dismiss();
    }
}
