/*
 * Builds a pay panel at the bottom of the screen in a PopupWindow and reports the user's choices
 * to whichever screen opened it. Each public show wraps its callback in the private Choice, so one
 * builder serves both. The builder dismisses any panel still open, then lays out the amount, the
 * two pay types and the pay button. The static popup field holds the panel on screen, and dismiss
 * or a newer show clears it.
 */
package com.jalvonex.supercarstore.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvonex.supercarstore.fragment.VipPurchaseFragment;
import com.jalvonex.supercarstore.model.StoreGoodsBillPayRequest;
import com.jalvonex.supercarstore.model.VipPackageInfo;

import charge.PayCallback;

/**
 * The pay panel at the bottom of a purchase screen: the amount, a choice of Alipay ("5", the
 * first choice) or WeChat ("4"), and a pay button. The screen is told each choice and the pay
 * tap; it makes the payment itself. One panel shows at a time.
 */
public class ChargeDialogHelper {
    /**
     * Only one panel exists at a time: show and dismiss both replace or clear this field.
     */
    private static PopupWindow popup;

    private interface Choice {
        void onPayTypeSelected(String payType);

        void onPay();
    }

    /**
     * Routes the panel to a PayCallback: a change of pay type goes to onPayTypeSelected and the
     * pay tap goes to onPaySubmit.
     */
    public static void show(Activity activity, View parent, final PayCallback callback, VipPackageInfo packageInfo, StoreGoodsBillPayRequest payRequest) {
        show(activity, parent, packageInfo, payRequest, new Choice() {
            @Override
            public void onPayTypeSelected(String payType) {
                callback.onPayTypeSelected(payType);
            }

            @Override
            public void onPay() {
                callback.onPaySubmit();
            }
        });
    }

    /**
     * Builds the same panel for the VIP screen, where the pay tap goes to onPayConfirm.
     */
    public static void show(Activity activity, View parent, final VipPurchaseFragment.PayChoiceListener listener, VipPackageInfo packageInfo, StoreGoodsBillPayRequest payRequest) {
        show(activity, parent, packageInfo, payRequest, new Choice() {
            @Override
            public void onPayTypeSelected(String payType) {
                listener.onPayTypeSelected(payType);
            }

            @Override
            public void onPay() {
                listener.onPayConfirm();
            }
        });
    }

    private static void show(Activity activity, View parent, VipPackageInfo packageInfo, StoreGoodsBillPayRequest payRequest, final Choice choice) {
        dismiss();
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(padding, padding, padding, padding);

        // The package price takes precedence. Without a package, the bill's payment is shown, and
        // with neither, the amount line is left empty.
        String amount = packageInfo != null ? packageInfo.price : payRequest != null ? payRequest.payment : null;
        TextView amountView = new TextView(activity);
        amountView.setText(amount == null ? "" : "¥" + amount);
        amountView.setTextSize(18);
        panel.addView(amountView);

        final RadioGroup types = new RadioGroup(activity);
        final RadioButton alipay = new RadioButton(activity);
        alipay.setText("支付宝");
        final RadioButton wechat = new RadioButton(activity);
        wechat.setText("微信支付");
        types.addView(alipay);
        types.addView(wechat);
        types.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than WeChat reports "5".
                choice.onPayTypeSelected(checkedId == wechat.getId() ? "4" : "5");
            }
        });
        panel.addView(types);
        // The listener is set before this check, so the screen hears "5" as soon as the panel is
        // built, before the user picks anything.
        types.check(alipay.getId());

        TextView pay = new TextView(activity);
        pay.setText("立即支付");
        pay.setGravity(Gravity.CENTER);
        pay.setTextColor(Color.WHITE);
        pay.setBackgroundColor(Color.rgb(0xF5, 0x7C, 0x00));
        pay.setPadding(padding, padding, padding, padding);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice.onPay();
            }
        });
        panel.addView(pay);

        // The panel is focusable, so it takes input. With a background set and outside touches
        // allowed, a tap outside closes it.
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        final PopupWindow shown = popup;
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A late dismiss of an older panel must not clear the field once a newer panel has
                // replaced it.
                if (popup == shown) {
                    popup = null;
                }
            }
        });
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public static void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // The field is cleared even when the panel was not showing, so the next show starts fresh.
        popup = null;
    }
}
