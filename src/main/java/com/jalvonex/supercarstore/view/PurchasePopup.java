/*
 * Purchase confirmation sheet for one mall good. It shows image and price, a quantity field
 * stepped in multiples of purchaseMinimumMultiple with a running total, the delivery address and a
 * remark, and passes a checked order to PurchaseConfirmListener. Unlike the static popups it is an
 * instance that holds the current window, the chosen address and the address and remark views.
 * That lets the host screen call setAddress and setRemark after returning from the address or
 * remark screens opened from this popup. setRemark also writes to a view that show binds, so show
 * has to run first. The dismiss listener resets popupWindow to null.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;
import com.jalvonex.supercarstore.model.MallGoodsDetail;

import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;

public class PurchasePopup {

    /**
     * Set by show and reset to null by the dismiss listener; each call to show replaces it.
     */
    public PopupWindow popupWindow;

    private TextView addressView;

    /**
     * The address confirm will send. When null, confirm stops with a toast and tapping the address
     * row opens the edit-address screen instead of the address list.
     */
    private DeliveryAddressDetail address;

    private TextView remarkView;

    /**
     * Stores the address that confirm will use. A null address clears the stored value but leaves
     * the previous text on screen. The non-null branch writes to addressView, which show binds,
     * so show must run first.
     */
    public void setAddress(DeliveryAddressDetail address) {
        this.address = address;
        if (address != null) {
            // Province, city and county names are joined with no separator, and empty ones are
            // skipped; detailAddress is always appended. With receiver A, phone 123, province P,
            // empty city, county C and detail D, the text is "A  123" then a newline and "PCD".
            StringBuilder addressBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(address.provinceAreaName)) {
                addressBuilder.append(address.provinceAreaName);
            }
            if (!TextUtils.isEmpty(address.cityAreaName)) {
                addressBuilder.append(address.cityAreaName);
            }
            if (!TextUtils.isEmpty(address.countryAreaName)) {
                addressBuilder.append(address.countryAreaName);
            }
            addressBuilder.append(address.detailAddress);
            this.addressView.setText(TextUtils.concat(address.receiverName, "  ", address.receiverPhone, "\n",
                    addressBuilder));
        }
    }

    /**
     * A null remark leaves the current text in place.
     */
    public void setRemark(String remark) {
        if (remark != null) {
            this.remarkView.setText(remark);
        }
    }

    public void close() {
        popupWindow.dismiss();
    }

    /**
     * 显示采购弹出框
     */
    public void show(final Activity activity, View parentView, final MallGoodsDetail goods,
                      DeliveryAddressDetail address, String buyRemark, final PurchaseConfirmListener listener) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_mall_goods_buy_confirm, null);
        // Assigned before the listeners are attached, because the inner classes read the field
        // rather than a local copy.
        popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        // Lets the root view hold focus so its key listener receives back.
        popupView.setFocusableInTouchMode(true);
        // 监听返回事件
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // 设置popupWindow的消失事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field lets the key and touch listeners see that no window is open.
                popupWindow = null;
            }
        });

        // 监听点击事件
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        RemoteImageView goodsIconView = (RemoteImageView) popupView
                .findViewById(R.id.goods_image_view);
        ImageView closeView = (ImageView) popupView.findViewById(R.id.close_view);
        ImageView plusView = (ImageView) popupView.findViewById(R.id.plus_view);
        ImageView subtractView = (ImageView) popupView.findViewById(R.id.subtract_view);

        TextView priceView = (TextView) popupView.findViewById(R.id.tv_item_total);
        addressView = (TextView) popupView.findViewById(R.id.address_text);
        TextView purchaseView = (TextView) popupView.findViewById(R.id.purchase_view);
        final TextView totalView = (TextView) popupView.findViewById(R.id.original_total_text);
        final EditText quantityView = (EditText) popupView.findViewById(R.id.quantity_view);
        LinearLayout addressLayout = (LinearLayout) popupView.findViewById(R.id.address_layout);
        LinearLayout remarkLayout = (LinearLayout) popupView.findViewById(R.id.layout_footer);
        remarkView = (TextView) popupView.findViewById(R.id.remark_tv);
        Button confirmButton = (Button) popupView.findViewById(R.id.btn_confirm);

        // With null goods, show returns after the views are bound, so the window is never shown
        // but setAddress and setRemark still have views to write to.
        if (goods == null) {
            return;
        }
        // Writes the initial address text, or keeps the layout text if address is null.
        setAddress(address);
        priceView.setText("¥" + goods.price);
        goodsIconView.loadUrl(goods.thumbnail);
        // 购买数量变化
        quantityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //没有输入，或者都删除了的时候改显示0
                if (!TextUtils.isEmpty(s)) {
                    // Total is price times the typed quantity, from DecimalUtils.multiply2; an
                    // empty field shows ¥0.
                    totalView.setText("¥" + DecimalUtils.multiply2(goods.price, quantityView.getText().toString()));
                } else {
                    totalView.setText("¥" + 0);
                }
            }
        });
        // The watcher is added before this line, so the starting quantity of one multiple already
        // fills in the total.
        quantityView.setText(goods.purchaseMinimumMultiple + "");
        final int multiple = goods.purchaseMinimumMultiple;
        purchaseView.setText("（请以" + multiple + "的倍数下单）");
        subtractView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String quantityStr = quantityView.getText().toString();
                if (!TextUtils.isEmpty(quantityStr)) {
                    // Rounds up to whole multiples, then steps one multiple down, never below one
                    // multiple. With multiple 5: 12 gives ceil(2.4)=3, so 10; 7 gives 2, so 5; 3
                    // gives 1, which is under 2, so 5.
                    int n = (int) Math.ceil(Float.parseFloat(quantityStr) / multiple);
                    if (n < 2) {
                        quantityView.setText(multiple + "");
                    } else {
                        quantityView.setText(n * multiple - multiple + "");
                    }
                } else {
                    // An empty field is reset to purchaseMinimum, not to the multiple.
                    quantityView.setText(goods.purchaseMinimum + "");
                }
                // Moves the cursor to the end after the text is replaced in code.
                quantityView.setSelection(quantityView.getText().length());
            }
        });
        plusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String quantityStr = quantityView.getText().toString();
                if (!TextUtils.isEmpty(quantityStr)) {
                    // Rounds down to whole multiples, then adds one. With multiple 5: 12 gives
                    // floor(2.4)=2, so 15; 10 also gives 15. An empty field becomes one multiple.
                    int n = (int) Math.floor(Float.parseFloat(quantityStr) / multiple);
                    quantityView.setText(n * multiple + multiple + "");
                } else {
                    quantityView.setText(multiple + "");
                }
                quantityView.setSelection(quantityView.getText().length());
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no address the user is sent to create one; otherwise to the list of saved
                // addresses.
                if (PurchasePopup.this.address == null) {
                    ActivityNavigator.openEditDeliveryAddress(activity, null);
                } else {
                    ActivityNavigator.openMyDeliveryAddress(activity, true);
                }
            }
        });
        remarkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The remark screen starts from the text currently shown.
                ActivityNavigator.openMallGoodsBuyRemark(activity, remarkView.getText().toString());
            }
        });
        setRemark(buyRemark);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks run in order: empty field, whole-number parse, at least purchaseMinimum,
                // non-zero multiple, address chosen. With minimum 10 and multiple 5: 5 fails the
                // minimum, 12 fails the multiple, and 15 with an address is sent.
                String quantityStr = quantityView.getText().toString();
                if (TextUtils.isEmpty(quantityStr)) {
                    Toast.makeText(activity, "请填写购买数量", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // A decimal such as 2.5 fails to parse and is caught below, which shows
                        // the quantity toast.
                        int quantity = Integer.parseInt(quantityStr);
                        if (quantity < goods.purchaseMinimum) {
                            Toast.makeText(activity,
                                    "购买数量不能小于" + goods.purchaseMinimum,
                                    Toast.LENGTH_SHORT).show();
                        } else if (quantity == 0 || quantity % multiple != 0) {
                            Toast.makeText(activity, "请以" + multiple + "的倍数下单",
                                    Toast.LENGTH_SHORT).show();
                        } else if (PurchasePopup.this.address == null) {
                            Toast.makeText(activity, "请先选择收货地址", Toast.LENGTH_SHORT).show();
                        } else {
                            // With no listener nothing happens and the popup stays open.
                            if (listener != null) {
                                listener.onConfirm(quantity, PurchasePopup.this.address,
                                        remarkView.getText().toString());
                                // The keyboard is hidden before the window closes; any exception
                                // from onConfirm is also caught below and shows the quantity
                                // toast.
                                SoftKeyboardUtils.hideKeyboard(quantityView, activity);
                                close();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "请以输入正确的数量", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        TextView dismissView = (TextView) popupView.findViewById(R.id.tv);
        LinearLayout llPopupAnim = (LinearLayout) popupView.findViewById(R.id.container_2);
        Animation translateAnimation = AnimationUtils.loadAnimation(activity, R.anim.popup_slide_in_from_bottom);
        Animation fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.popup_fade_in);
        // The container slides in and the tv view fades in, both when first drawn after
        // showAtLocation.
        llPopupAnim.setAnimation(translateAnimation);
        dismissView.setAnimation(fadeAnimation);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * quantity is the checked whole number, address is the one held by the popup, and remark is
     * the text shown in the remark view.
     */
    public interface PurchaseConfirmListener {
        void onConfirm(int quantity, DeliveryAddressDetail address, String remark);
    }
}
