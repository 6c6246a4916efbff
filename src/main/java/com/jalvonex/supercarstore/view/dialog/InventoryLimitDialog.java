/*
 * Shows a dialog for entering a count against a ceiling and shows how many remain. show2 loads the
 * count, the no-limit flag and the ceiling, then refreshRemaining computes the remainder as
 * maxCount minus the entered value and puts maxCount back in the field when an entry exceeds it. A
 * TextWatcher reruns refreshRemaining after each edit. When unlimited is set, a fixed label
 * replaces the remainder. Confirm reports the parsed count, and cancel reports a cancel.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;

import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;

public class InventoryLimitDialog extends BaseDialog implements View.OnClickListener {
    private LimitCallback listener;

    private TextView titleView;
    private InventoryNumEditText numInput;
    private LinearLayout limitLayout;
    private TextView remainingText;
    private TextView unlimitedText;
    private TextView confirmButton;
    private TextView cancelButton;

    private float count;
    private boolean unlimited;
    /**
     * Ceiling for the entered count; when it is 0 or less no clamp applies and the remaining label
     * shows this value.
     */
    private float maxCount;

    private Activity activity;

    public InventoryLimitDialog(Activity context, LimitCallback listener) {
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
        numInput = (InventoryNumEditText) findViewById(R.id.et_num);
        limitLayout = (LinearLayout) findViewById(R.id.ll_set_limit);
        remainingText = (TextView) findViewById(R.id.tv_remaining);
        unlimitedText = (TextView) findViewById(R.id.tv_unlimited);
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
     * Must be called to load values; it makes the limit row visible and shows the count as Java
     * float text, e.g. 5 becomes "5.0".
     */
    public void show2(float count, boolean unlimited, float maxCount) {
        this.count = count;
        this.unlimited = unlimited;
        this.maxCount = maxCount;
        limitLayout.setVisibility(View.VISIBLE);
        String numStr = String.valueOf(this.count);
        if (!TextUtils.isEmpty(numStr)) {
            numInput.setText(numStr);
            numInput.setSelection(numStr.length());
        }
        refreshRemaining();
        numInput.addTextChangedListener(textWatcher);
    }

    /**
     * Reruns refreshRemaining after every edit to the count field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            refreshRemaining();
        }
    };

    private void refreshRemaining() {
        // Detached during the refresh so the clamping setText below does not call back into this
        // method; it is attached again at the end.
        numInput.removeTextChangedListener(textWatcher);
        if (unlimited) {
            unlimitedText.setText("不限次数");
            unlimitedText.setTextColor(Color.parseColor("#37BA33"));
            unlimitedText.setVisibility(View.VISIBLE);
            remainingText.setVisibility(View.GONE);
        } else {
            float remaining = 0;
            String numStr = numInput.getText().toString();
            // A lone point is treated like an empty field.
            if (".".equals(numStr)) {
                numStr = "";
            }
            // With maxCount 10, "3" leaves 7 remaining, "12" is replaced by "10.0" from
            // String.valueOf while remaining keeps its 0 for this pass, and an empty entry shows
            // 10.
            if (maxCount > 0 && !TextUtils.isEmpty(numStr) && Float.parseFloat(numStr) <= maxCount) {
                remaining = maxCount - Float.parseFloat(numStr);
            } else if (this.maxCount > 0 && !TextUtils.isEmpty(numStr) && Float.parseFloat(numStr) > maxCount) {
                String max = String.valueOf(maxCount);
                numInput.setText(max);
                numInput.setSelection(max.length());
            } else {
                // Reached for an empty entry or when maxCount is 0 or less, so the label shows
                // maxCount itself.
                remaining = maxCount;
            }
            remainingText.setText("剩余" + DecimalUtils.formatFloat(remaining) + "次");
        }
        numInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    SoftKeyboardUtils.hideKeyboard(numInput, activity);
                    String num = numInput.getText().toString();
                    // Empty input, a lone point or zero is confirmed as 1.
                    if (TextUtils.isEmpty(num) || ".".equals(num) || Float.parseFloat(num) == 0) {
                        num = "1";
                    }
                    // The count isn't checked against maxCount here; the clamp in refreshRemaining
                    // only applies when not unlimited and maxCount is above 0.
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
        return R.layout.dialog_inventory_limit;
    }

    public interface LimitCallback {
        void onConfirm(float num);

        void onCancelClick();
    }
}
