/*
 * Shows the same popup layout that CloudStoragePopup inflates, here for a store order, with the
 * title and price filled from a CreateMallOrderRequest. It passes the pay-type code and the
 * confirm tap to the caller's listener. show creates the window and keeps it in the static
 * popupWindow, which the dismiss listener clears. The back-key and touch handlers dismiss through
 * that field, and dismiss() lets outside code close it. Each call to show replaces the tracked
 * window, so only the latest popup can be closed through this class.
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
import com.jalvonex.supercarstore.model.request.CreateMallOrderRequest;

public class OrderPaymentPopup {
    /**
     * Set by show and reset to null by the dismiss listener, so it is non-null only while a window
     * exists.
     */
    public static PopupWindow popupWindow = null;

    /**
     * selectPayType gets "5" or "4" as the rows are tapped, and confirm gets the confirm button
     * tap; neither callback closes the window.
     */
    public interface OrderPaymentListener {
        void selectPayType(String payType);

        void confirm();
    }

    /**
     * createMallOrderRequest may be null, and then the title and price keep the text the layout
     * defines.
     */
    public static void show(final Activity activity, View parent, final OrderPaymentListener listener, CreateMallOrderRequest createMallOrderRequest) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View diaLogView = inflater.inflate(R.layout.popup_cloud_storage, null);
        popupWindow = new PopupWindow(diaLogView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // 设置弹出窗体可获取焦点
        popupWindow.setFocusable(true);
        // 点击返回键的时候，窗体消失
        diaLogView.setFocusableInTouchMode(true);
        // Returns true only when a showing window was dismissed by the back key; all other keys
        // fall through.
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
        // Resetting the field here keeps the null checks in the handlers valid after the window
        // closes.
        popupWindow
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow = null;
                    }
                });
        // Any touch on the root view dismisses the window; returning false does not consume the
        // event.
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

        final LinearLayout payLayout1 = (LinearLayout) diaLogView.findViewById(R.id.jd_pay_layout);
        final ImageView imageView1 = (ImageView) diaLogView.findViewById(R.id.jd_image);
        final LinearLayout payLayout2 = (LinearLayout) diaLogView.findViewById(R.id.pay_layout);
        final ImageView imageView2 = (ImageView) diaLogView.findViewById(R.id.alipay_image);

        Button confirmBtn = (Button) diaLogView.findViewById(R.id.btn_confirm);
        // For example, storeGoodsName "Wheel", purchaseNum 2 and payment 99 give the title
        // 购买商品【Wheel x2】 and the price ¥99.
        if (createMallOrderRequest != null) {
            titleListTextView.setText("购买商品【" + createMallOrderRequest.storeGoodsName + " x" + createMallOrderRequest.purchaseNum + "】");
            priceView.setText("¥" + createMallOrderRequest.payment);
        }

        imageView1.setImageResource(R.drawable.jd_pay);
        // Sets the default selection: the first row shows the jd_pay drawable and the listener is
        // told "5" before the popup is visible.
        listener.selectPayType("5");

        cancelImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderPaymentPopup.dismiss();
            }
        });

        // Selection is shown only by swapping the two drawables: the tapped row gets jd_pay and
        // the other row gets mall_alipay_icon.
        payLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectPayType("5");
                imageView1.setImageResource(R.drawable.jd_pay);
                imageView2.setImageResource(R.drawable.mall_alipay_icon);
            }
        });
        // Reports "4" and moves the jd_pay drawable to the second row's image.
        payLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectPayType("4");
                imageView1.setImageResource(R.drawable.mall_alipay_icon);
                imageView2.setImageResource(R.drawable.jd_pay);
            }
        });

        // Only forwards the tap; the caller decides when to call dismiss().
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
        // Animations are set before showAtLocation so they start on the first draw of the window.
        menuLayout.setAnimation(animation);
        cancel_text1.setAnimation(textAnimation);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Closes the tracked window, and the dismiss listener then sets popupWindow to null.
     */
    public static void dismiss() {
        popupWindow.dismiss();
    }
}
