/*
 * Dialog for entering a discount in a DiscountEditText and reporting it to an OnActionListener as
 * a string. findView runs right after super(activity) and expects the views it looks up to exist
 * by then; the constructor then wires both buttons and raises the keyboard. Confirm checks the
 * entry against minDiscount and maxDiscount and reports the boundary values the same way as an
 * empty field, as an empty string. Neither button dismisses the dialog itself.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.DiscountEditText;

import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;

public class DiscountDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private DiscountEditText discountEdit;
    private TextView confirmButton;
    private TextView cancelButton;

    private OnActionListener listener;
    private Activity activity;

    //设置折扣最低最高值
    private int minDiscount = 0;//最低
    /**
     * Inclusive bounds. An entry equal to either one is reported as an empty string rather than as
     * the number.
     */
    private int maxDiscount = 10;//最大

    public DiscountDialog(Activity activity, OnActionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        findView();
        setListener();
        init();
    }

    private void findView() {
        titleView = this.findViewById(R.id.title);
        discountEdit = this.findViewById(R.id.et_discount);
        confirmButton = this.findViewById(R.id.confirmButton);
        cancelButton = this.findViewById(R.id.cancelButton);
    }

    private void init() {
        SoftKeyboardUtils.showKeyboard(discountEdit, activity);
    }

    private void setListener() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setDiscount(float discount) {
        String discountString = DecimalUtils.formatFloat(discount);
        // A formatted value of "0" leaves the field empty, matching how confirm treats the lower
        // bound.
        if ("0".equals(discountString)) {
            discountString = "";
        }
        discountEdit.setText(discountString);
        // The caret goes to the end of whatever was set, which is position 0 when the field was
        // emptied.
        discountEdit.setSelection(discountString.length());
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel does nothing at all when no listener is set.
            case R.id.cancelButton:
                if (listener != null) {
                    SoftKeyboardUtils.hideKeyboard(discountEdit, activity);
                    listener.onCancelClick();
                }
                break;

            case R.id.confirmButton:
                if (listener != null) {
                    String bonusNumberString = discountEdit.getText().toString();
                    // With bounds 0 and 10, the inputs "", "0" and "10" each give onConfirm(""),
                    // and "8.5" gives onConfirm("8.5"). The input "12" shows a toast and keeps the
                    // dialog open without a callback.
                    if (TextUtils.isEmpty(bonusNumberString)) {
                        //折扣为空时回传空字符串
                        SoftKeyboardUtils.hideKeyboard(discountEdit, activity);
                        listener.onConfirm("");
                    } else {
                        float bonusNumber = Float.parseFloat(bonusNumberString);
                        if (bonusNumber < minDiscount) {
                            Toast.makeText(activity, "折扣不能小于" + minDiscount, Toast.LENGTH_SHORT).show();
                        } else if (bonusNumber > maxDiscount) {
                            Toast.makeText(activity, "折扣不能大于" + maxDiscount, Toast.LENGTH_SHORT).show();
                        } else {
                            if (bonusNumber == minDiscount || bonusNumber == maxDiscount) {
                                //折扣等于最低或最高值时回传空字符串
                                SoftKeyboardUtils.hideKeyboard(discountEdit, activity);
                                listener.onConfirm("");
                            } else {
                                SoftKeyboardUtils.hideKeyboard(discountEdit, activity);
                                // Passes the text as typed rather than the parsed float, so "8.50"
                                // stays "8.50".
                                listener.onConfirm(bonusNumberString);
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_discount;
    }

    public interface OnActionListener {
        public void onCancelClick();

        public void onConfirm(String discount);
    }
}
