/*
 * Asks for a stock quantity, with a toggle for unlimited stock, and is built on BaseDialog with a
 * fixed layout. setRemain loads the current remaining number and unlimited state and fixes the
 * mode for the session. The toggle flips the unlimited state and enables or disables the field to
 * match. Confirm checks the text against that mode and the remaining number before calling the
 * listener. Cancel only hides the keyboard and notifies the listener, and neither button closes
 * the dialog.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util3.SoftKeyboardUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;

import org.android.tools.Toast.ToastUtils;

public class InventoryNumDialog extends BaseDialog implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private InventoryNumEditText numEdit;
    private TextView unitView;
    private ImageView toggleIcon;
    private TextView confirmButton;
    private TextView cancelButton;
    private View divider;

    private Activity activity;
    private OnInventoryNumListener listener;

    private boolean unlimited;
    private float remainNum;
    private boolean editMode;

    public InventoryNumDialog(Activity context) {
        super(context);
        this.activity = context;
        // Overrides BaseDialog's default, so touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        findView();
        setListener();

        init();
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_inventory_num;
    }

    public void init() {

    }

    /**
     * Turning unlimited on greys out and locks the field; turning it off re-enables the field,
     * focuses it and opens the keyboard.
     */
    private void toggleUnlimited() {
        unlimited = !unlimited;
        if (unlimited) {
            toggleIcon.setImageResource(R.drawable.bird_check_on);
        } else {
            toggleIcon.setImageResource(R.drawable.bird_check_off);
        }

        updateEditState(!unlimited);
    }

    private void updateEditState(boolean editable) {
        if (editable) {
            numEdit.setTextColor(activity.getResources().getColor(R.color.blue2));
            unitView.setTextColor(activity.getResources().getColor(R.color.gray5));
            numEdit.setEnabled(true);
            numEdit.requestFocus();
            // Puts the cursor after the last character, so typing adds to the value already shown.
            numEdit.setSelection(numEdit.length());
            divider.setBackgroundColor(activity.getResources().getColor(R.color.blue));
            SoftKeyboardUtils.showKeyboard(numEdit, activity);
        } else {
            numEdit.setTextColor(activity.getResources().getColor(R.color.gray));
            unitView.setTextColor(activity.getResources().getColor(R.color.gray));
            numEdit.setEnabled(false);
            numEdit.clearFocus();
            divider.setBackgroundColor(activity.getResources().getColor(R.color.gray3));
            SoftKeyboardUtils.hideKeyboard(numEdit, activity);
        }
    }

    private void findView() {
        unitView = (TextView) findViewById(R.id.tv_unit);
        numEdit = (InventoryNumEditText) findViewById(R.id.et_inventory_num);
        divider = findViewById(R.id.v_edit_divider);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_content);
        toggleIcon = (ImageView) findViewById(R.id.iv_toggle);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
    }

    private void setListener() {
        toggleIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Call this before the dialog is used, because it is the only place editMode is set; without
     * it, editMode stays false and remainNum stays 0. A remain of 5 is shown as 5.0, since
     * concatenating a float keeps the decimal part.
     */
    public void setRemain(float remain, boolean unlimited) {
        this.remainNum = remain;
        numEdit.setText(remain + "");
        numEdit.setSelection(numEdit.length());
        this.unlimited = unlimited;
        // editMode records the unlimited state at load time and does not follow later toggles, and
        // it decides which confirm path runs below.
        editMode = unlimited;
        toggleIcon.setImageResource(unlimited ? R.drawable.bird_check_on : R.drawable.bird_check_off);
        updateEditState(!this.unlimited);
    }

    public void setListener2(OnInventoryNumListener listener) {
        this.listener = listener;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    SoftKeyboardUtils.hideKeyboard(numEdit, activity);
                    String input = numEdit.getText().toString();
                    // Non-numeric text shows a toast and ends the click here; empty text goes on
                    // to the mode checks.
                    if (!TextUtils.isEmpty(input)) {
                        try {
                            Float.valueOf(input);
                        } catch (NumberFormatException e) {
                            ToastUtils.showSampleToast(activity, "请输入数量");
                            break;
                        }
                    }
                    // In edit mode any number is accepted without a limit check, and empty input
                    // does nothing.
                    if (editMode) {
                        if (!TextUtils.isEmpty(input)) {
                            listener.onConfirm(Float.valueOf(input), unlimited);
                        }
                    } else {
                        if (!TextUtils.isEmpty(input)) {
                            // Outside edit mode, turning unlimited on rejects every input with the
                            // toast that includes remainNum. Otherwise, with a remain of 5, an
                            // input of 7 is rejected and an input of 3 calls onConfirm(3.0,
                            // false).
                            if (unlimited) {
                                ToastUtils.showSampleToast(activity, "剩余数量不能大于" + remainNum);
                            } else {
                                if (Float.valueOf(input) > remainNum) {
                                    ToastUtils.showSampleToast(activity, "剩余数量不能大于" + remainNum);
                                } else {
                                    listener.onConfirm(Float.valueOf(input), unlimited);
                                }
                            }
                        } else {
                            // Empty input shows the prompt toast when stock is limited, and the
                            // toast with remainNum when it is unlimited.
                            if (!unlimited) {
                                ToastUtils.showSampleToast(activity, "请输入数量");
                            } else {
                                ToastUtils.showSampleToast(activity, "剩余数量不能大于" + remainNum);
                            }
                        }
                    }
                }
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    SoftKeyboardUtils.hideKeyboard(numEdit, activity);
                    listener.onCancel();
                }
                break;
            case R.id.iv_toggle:
                toggleUnlimited();
                break;
        }
    }

    /**
     * onConfirm receives the parsed quantity and the unlimited state as it stands when confirm is
     * pressed.
     */
    public interface OnInventoryNumListener {
        void onConfirm(float num, boolean unLimited);

        void onCancel();
    }
}
