/*
 * Dialog for entering a quantity in an InventoryNumEditText and reporting it to an
 * OnActionListener as a float. Confirm first refuses text that starts with a dot. It then maps
 * empty input to minNum and clamps anything outside minNum..maxNum to the nearest bound with a
 * toast, still calling the listener. Neither button dismisses the dialog; each hides the keyboard
 * before calling the listener.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;

import org.android.tools.Toast.ToastUtils;

import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;

public class InventoryDialog extends BaseDialog implements View.OnClickListener {
    private InventoryNumEditText numberEdit;
    private TextView confirmButton;
    private TextView cancelButton;

    private OnActionListener listener;
    private Activity activity;

    //设置数量最低最高值
    private int minNum = 0;//最低
    /**
     * Inclusive bounds used for clamping on confirm. Out-of-range values are replaced, not
     * refused.
     */
    private int maxNum = 10000;//最大

    public InventoryDialog(Activity activity, OnActionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        findView();
        setListener();
        init();
    }

    private boolean isValidNumber() {
        String numberString = numberEdit.getText().toString();
        // Only a leading dot is refused here: ".5" shows a toast and confirm goes no further,
        // while "0.5" passes.
        if (!TextUtils.isEmpty(numberString) && numberString.startsWith(".")) {
            ToastUtils.showSampleToast(activity, "请输入正确的数量");
            return false;
        } else
            return true;
    }

    private void findView() {
        numberEdit = this.findViewById(R.id.et_number);
        confirmButton = this.findViewById(R.id.confirmButton);
        cancelButton = this.findViewById(R.id.cancelButton);
    }

    private void init() {
        SoftKeyboardUtils.showKeyboard(numberEdit, activity);
    }

    private void setListener() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Formats the value through DecimalUtils.formatNumber and moves the caret to the end of the
     * formatted text.
     */
    public void setNumber(float number) {
        // Zero or negative values leave the field as it was, keeping it empty or holding its
        // earlier text.
        if (number > 0) {
            numberEdit.setText(DecimalUtils.formatNumber(Float.valueOf(number)));
            numberEdit.setSelection(numberEdit.getText().length());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                if (listener != null) {
                    SoftKeyboardUtils.hideKeyboard(numberEdit, activity);
                    listener.onCancelClick();
                }
                break;

            case R.id.confirmButton:
                // A refused entry leaves the dialog open with no callback, and the keyboard stays
                // up.
                if (isValidNumber()) {
                    if (listener != null) {
                        SoftKeyboardUtils.hideKeyboard(numberEdit, activity);
                        String bonusNumberString = numberEdit.getText().toString();
                        // Empty input reports minNum, which is 0 with the current bounds.
                        if (TextUtils.isEmpty(bonusNumberString)) {
                            listener.onConfirm(minNum);
                        } else {
                            float bonusNumber = Float.parseFloat(bonusNumberString);
                            // For example, "12000" shows the maximum toast and reports 10000,
                            // while "25.5" is reported unchanged.
                            if (bonusNumber > maxNum) {
                                Toast.makeText(activity, "最多" + maxNum, Toast.LENGTH_SHORT).show();
                                bonusNumber = (float) maxNum;
                            } else if (bonusNumber < minNum) {
                                Toast.makeText(activity, "最少" + minNum, Toast.LENGTH_SHORT).show();
                                bonusNumber = (float) minNum;
                            }
                            listener.onConfirm(bonusNumber);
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
        return R.layout.dialog_inventory;
    }

    public interface OnActionListener {
        public void onCancelClick();

        public void onConfirm(float number);
    }
}
