/*
 * Shows a dialog with one price field and a settable title, opening the keyboard on that field
 * when it is built. Confirm reports the typed text, with empty sent as "0", and cancel reports a
 * cancel, both through PriceCallback.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import app.util3.SoftKeyboardUtils;

public class PriceDialog extends BaseDialog implements View.OnClickListener {
    private PriceCallback listener;

    private TextView titleView;

    private PriceEditText priceInput;

    private TextView confirmButton;
    private TextView cancelButton;

    private Activity activity;

    public PriceDialog(Activity context, PriceCallback listener) {
        super(context);
        activity = context;
        this.listener = listener;
        this.setCanceledOnTouchOutside(false);
        findView();
        setListener();
        init();
    }

    private void findView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        priceInput = (PriceEditText) findViewById(R.id.et_title);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
    }

    private void init() {
        SoftKeyboardUtils.showKeyboard(priceInput, activity);
    }

    private void setListener() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * A null price is ignored; otherwise the text is set and the cursor moved to its end.
     */
    public void setPrice(String price) {
        if (price != null) {
            priceInput.setText(price);
            priceInput.setSelection(price.length());
        }
    }


    public void setTitle(String value) {
        titleView.setText(value);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // With no listener set, neither button hides the keyboard or does anything else,
                // and the dialog is not dismissed here.
                if (listener != null) {
                    String price = priceInput.getText().toString();
                    // An empty field confirms "0"; this method passes the text on without any
                    // numeric check.
                    if (TextUtils.isEmpty(price)) {
                        price = "0";
                    }
                    SoftKeyboardUtils.hideKeyboard(priceInput, activity);
                    listener.onConfirm(price);
                }
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    SoftKeyboardUtils.hideKeyboard(priceInput, activity);
                    listener.onCancelClick();
                }
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_price;
    }

    public interface PriceCallback {
        void onConfirm(String price);

        void onCancelClick();
    }
}
