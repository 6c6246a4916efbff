/*
 * Dialog that collects an old password, a new password and its repetition, and passes the three
 * trimmed strings to an OnConfirmListener once they pass validation. The constructor builds it in
 * a fixed order: drop the title feature, inflate and bind the views, attach listeners, then
 * install the content and window settings. One shared TextWatcher re-tints the confirm button
 * whenever any field changes. Focus listeners highlight the underline of the focused field, and
 * three eye icons toggle plain-text display through the oldVisible, newVisible and confirmVisible
 * flags. Confirm leaves the dialog open, so the listener decides whether to dismiss it.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;

import app.util3.SoftKeyboardUtils;

public class ChangePasswordDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = ChangePasswordDialog.class.getSimpleName();
    private Context context;
    private OnConfirmListener listener;
    private LinearLayout contentView;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private View oldLine;
    private View newLine;
    private View confirmLine;
    private ImageView oldEye;
    private ImageView newEye;
    private ImageView confirmEye;
    private TextView cancelView;
    private TextView confirmView;
    /**
     * Text colors of the confirm button as inflated, kept so the watcher can restore them when a
     * field is emptied again.
     */
    private ColorStateList confirmDefaultColors;
    private LinearLayout mismatchTip;
    // 密码可见状态
    private boolean oldVisible;
    private boolean newVisible;
    private boolean confirmVisible;

    /**
     * requestWindowFeature has to run before setupWindow calls setContentView, because Android
     * rejects window features requested after content is added. bindViews has to precede
     * setListeners so that the views it attaches to are non-null.
     */
    public ChangePasswordDialog(Context context, OnConfirmListener listener) {
        super(context, R.style.Dialog_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.listener = listener;
        bindViews();
        setListeners();
        setupWindow();
    }

    private void bindViews() {
        // Inflated with no parent, so the root's layout params from XML are not applied;
        // setupWindow supplies WRAP_CONTENT params when it installs this view.
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null);
        oldPasswordEdit = contentView.findViewById(R.id.edit_old_password);
        newPasswordEdit = contentView.findViewById(R.id.edit_new_password);
        confirmPasswordEdit = contentView.findViewById(R.id.edit_confirm_password);
        oldLine = contentView.findViewById(R.id.view_line_old);
        newLine = contentView.findViewById(R.id.view_line_new);
        confirmLine = contentView.findViewById(R.id.view_line_confirm);
        oldEye = contentView.findViewById(R.id.img_old_eye);
        newEye = contentView.findViewById(R.id.img_new_eye);
        confirmEye = contentView.findViewById(R.id.img_confirm_eye);
        cancelView = contentView.findViewById(R.id.cancelButton);
        confirmView = contentView.findViewById(R.id.confirmButton);
        // Captured before any listener can change the color, so it holds the layout's own colors.
        confirmDefaultColors = confirmView.getTextColors();
        mismatchTip = contentView.findViewById(R.id.ll_pwd_not_same_hint);
    }

    private void setListeners() {
        oldEye.setOnClickListener(this);
        newEye.setOnClickListener(this);
        confirmEye.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // One watcher instance serves all three fields. It is already assigned at this point
        // because field initializers run before the constructor body.
        oldPasswordEdit.addTextChangedListener(textWatcher);
        newPasswordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);
        oldPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is true when the field gains focus; losing focus restores the neutral line
                // color, so the underline follows the focused field.
                if (b) {
                    oldLine.setBackgroundColor(context.getResources().getColor(R.color.color_ff5616));
                } else {
                    oldLine.setBackgroundColor(context.getResources().getColor(R.color.dialog_line_color));
                }
            }
        });
        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    newLine.setBackgroundColor(context.getResources().getColor(R.color.color_ff5616));
                } else {
                    newLine.setBackgroundColor(context.getResources().getColor(R.color.dialog_line_color));
                }
            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    confirmLine.setBackgroundColor(context.getResources().getColor(R.color.color_ff5616));
                } else {
                    confirmLine.setBackgroundColor(context.getResources().getColor(R.color.dialog_line_color));
                }
            }
        });
    }

    private void setupWindow() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(contentView, params);
        Window window = this.getWindow();
        // The 0.6 dimAmount set below only takes effect together with FLAG_DIM_BEHIND.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.dimAmount = 0.6f;
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        // A stray tap outside the dialog does not discard the typed passwords.
        this.setCanceledOnTouchOutside(false);
        // Raises the keyboard on the old-password field, the first of the three inputs.
        SoftKeyboardUtils.showKeyboard(oldPasswordEdit, context);
    }

    @Override
    public void dismiss() {
        // Every close that goes through dismiss() hides the keyboard opened in setupWindow before
        // the window is removed.
        SoftKeyboardUtils.hideKeyboard(oldPasswordEdit, context);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_old_eye: {
                // When the text is shown, switch back to masked class-text password input and the
                // closed-eye icon; otherwise show the text with the open-eye icon. The flag is
                // then flipped to match.
                if (oldVisible) {
                    oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldEye.setImageResource(R.drawable.ic_pwd_eye_close);
                    oldVisible = false;
                } else {
                    oldPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    oldEye.setImageResource(R.drawable.ic_pwd_eye_open);
                    oldVisible = true;
                }
                // Moves the caret to the end after the input type changes. The length comes from
                // the trimmed text, so for "ab  " the caret lands at 2, and an empty or blank
                // field is left alone.
                String pwdCache = oldPasswordEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(pwdCache)) {
                    oldPasswordEdit.setSelection(pwdCache.length());
                }
                break;
            }
            case R.id.img_new_eye: {
                if (newVisible) {
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newEye.setImageResource(R.drawable.ic_pwd_eye_close);
                    newVisible = false;
                } else {
                    newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newEye.setImageResource(R.drawable.ic_pwd_eye_open);
                    newVisible = true;
                }
                String pwdCache = newPasswordEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(pwdCache)) {
                    newPasswordEdit.setSelection(pwdCache.length());
                }
                break;
            }
            case R.id.img_confirm_eye: {
                if (confirmVisible) {
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmEye.setImageResource(R.drawable.ic_pwd_eye_close);
                    confirmVisible = false;
                } else {
                    confirmPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmEye.setImageResource(R.drawable.ic_pwd_eye_open);
                    confirmVisible = true;
                }
                String pwdCache = confirmPasswordEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(pwdCache)) {
                    confirmPasswordEdit.setSelection(pwdCache.length());
                }
                break;
            }
            // Cancel only closes the dialog; the listener is not told.
            case R.id.cancelButton:
                dismiss();
                break;
            case R.id.confirmButton:
                // Invalid input leaves the dialog open with a toast or the mismatch tip showing,
                // and the listener is not called.
                if (!validateInput()) {
                    return;
                }
                String oldPwd = oldPasswordEdit.getText().toString().trim();
                String newPwd = newPasswordEdit.getText().toString().trim();
                String confirmPwd = confirmPasswordEdit.getText().toString().trim();
                // The dialog is not dismissed here, so the listener has to close it when the
                // change succeeds. confirmPwd always equals newPwd at this point.
                listener.onConfirm(oldPwd, newPwd, confirmPwd);
                break;
        }
    }

    /**
     * Only afterTextChanged does any work; by then the Editable holds the final text.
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
            // Highlights the confirm text only when all three fields hold non-blank text and
            // otherwise restores the inflated colors. For example, a field containing only spaces
            // keeps the button unhighlighted.
            if (isInputFilled()) {
                confirmView.setTextColor(context.getResources().getColor(R.color.color_ff5616));
            } else {
                confirmView.setTextColor(confirmDefaultColors);
            }
        }
    };

    /**
     * Trims each field first, so whitespace-only input counts as empty. Returns true only if none
     * of the three is empty.
     */
    private boolean isInputFilled() {
        String oldPwd = oldPasswordEdit.getText().toString().trim();
        String newPwd = newPasswordEdit.getText().toString().trim();
        String confirmPwd = confirmPasswordEdit.getText().toString().trim();
        return !(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd));
    }

    /**
     * Checks in a fixed order and stops at the first failure. An empty old, new or confirm field
     * each shows its own toast and hides the mismatch tip; after that the two new entries are
     * compared case-sensitively after trimming. For new "abc" and confirm "abc " the trimmed
     * values match and it returns true. For "abc" and "abd" it shows the tip without a toast.
     */
    private boolean validateInput() {
        String oldPwd = oldPasswordEdit.getText().toString().trim();
        String newPwd = newPasswordEdit.getText().toString().trim();
        String confirmPwd = confirmPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(context, R.string.toast_input_old_pwd, Toast.LENGTH_SHORT).show();
            mismatchTip.setVisibility(View.GONE);
            return false;
        } else if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(context, R.string.toast_input_new_pwd, Toast.LENGTH_SHORT).show();
            mismatchTip.setVisibility(View.GONE);
            return false;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            Toast.makeText(context, R.string.toast_input_confirm_pwd, Toast.LENGTH_SHORT).show();
            mismatchTip.setVisibility(View.GONE);
            return false;
        } else if (!confirmPwd.equals(newPwd)) {
            mismatchTip.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Receives the trimmed values, and is reached only after validateInput has passed.
     */
    public interface OnConfirmListener {
        void onConfirm(String oldPwd, String newPwd, String confirmPwd);
    }
}
