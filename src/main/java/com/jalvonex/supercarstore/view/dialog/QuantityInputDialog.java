/*
 * Shows a dialog with one quantity field, opening the keyboard on it when it is built. setCount
 * can prefill the field. Confirm reports the parsed quantity, with empty, a lone point or zero
 * sent as 1, and cancel reports a cancel through InventoryNumCallback.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;

import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;

public class QuantityInputDialog extends BaseDialog implements View.OnClickListener {
    private InventoryNumCallback listener;

    private InventoryNumEditText numInput;
    private TextView confirmButton;
    private TextView cancelButton;

    private Activity activity;

    public QuantityInputDialog(Activity context, InventoryNumCallback listener) {
        super(context);
        activity = context;
        this.listener = listener;
        this.setCanceledOnTouchOutside(false);
        findView();
        setListener();
        init();
    }

    private void findView() {
        numInput = (InventoryNumEditText) findViewById(R.id.et_num);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
    }

    private void init() {
        SoftKeyboardUtils.showKeyboard(numInput, activity);
    }

    private void setListener() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Only a positive count fills the field; 0 or a negative value leaves whatever text it already
     * holds.
     */
    public void setCount(float count) {
        if (count > 0) {
            numInput.setText(DecimalUtils.formatFloat(count));
            numInput.setSelection(numInput.getText().length());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Nothing happens without a listener, and the dialog is not dismissed here.
                if (listener != null) {
                    SoftKeyboardUtils.hideKeyboard(numInput, activity);
                    String num = numInput.getText().toString();
                    // Empty text, a lone point or zero is confirmed as 1, e.g. "0.0" parses to 0
                    // and becomes 1; the short-circuit keeps parseFloat from seeing "" or ".".
                    if (TextUtils.isEmpty(num) || ".".equals(num) || Float.parseFloat(num) == 0) {
                        num = "1";
                    }
                    listener.onConfirm(Float.parseFloat(num));
                }
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    SoftKeyboardUtils.hideKeyboard(numInput, activity);
                    listener.onCancelClick();
                }
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_inventory_num2;
    }

    public interface InventoryNumCallback {
        void onConfirm(float num);

        void onCancelClick();
    }
}
