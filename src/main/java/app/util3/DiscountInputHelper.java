/*
 * Watches an EditText and, when formatting is enabled, trims typed numbers to a set count of
 * decimal places and turns a lone "." into "0.". With the discount check on, it also clears values
 * of 10 or more and shows a toast. After every change the listener gets the field text and its tag
 * as a string. Nothing happens until attachWatcher registers the watcher, and the setters affect
 * only later edits.
 */
package app.util3;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 解决金额输入框中不满足要求的输入
 */

public class DiscountInputHelper {

    private boolean formatEnabled;
    private int decimalPlaces;
    private boolean discountCheck;
    private EditText editText;
    private Activity activity;

    public DiscountInputHelper(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void setFormatEnabled(boolean enabled) {
        formatEnabled = enabled;
    }

    public void attachWatcher() {
        editText.addTextChangedListener(textWatcher);
    }

    public Object getEditTag() {
        return editText.getTag();
    }

    private OnInputListener listener;

    public interface OnInputListener {
        void onValueChanged(String value, String edittext);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // formatInput calls setText, which fires this watcher again; the second pass finds the
            // text already trimmed and changes nothing.
            if (formatEnabled) {
                formatInput(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String etString = editText.getText().toString();
            Object tag = getEditTag();
            // A missing tag is reported as an empty string.
            String strTag = tag != null ? tag.toString() : "";
            if (listener != null)
                listener.onValueChanged(etString, strTag);
        }
    };

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public void formatInput(CharSequence s) {

        // Example with decimalPlaces 2: "12.345" has three digits after the dot at index 2, so it
        // is cut to indices 0 to 5, giving "12.34". With decimalPlaces 0, "12." is cut at the dot
        // to "12".
        if (s.toString().contains(".")) {
            if (decimalPlaces == 0) {
                s = s.toString()
                        .subSequence(0, s.toString().indexOf(".") + decimalPlaces);
                editText.setText(s);
                // setText resets the cursor, so it is put back at the end of the shortened text.
                editText.setSelection(s.length());
            } else if (s.length() - 1 - s.toString().indexOf(".") > decimalPlaces) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + (decimalPlaces + 1));
                editText.setText(s);
                editText.setSelection(s.length());
            }
        }

        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(s.length());
        }

        if (discountCheck) {
            String etString = editText.getText().toString();
            if (TextUtils.isEmpty(etString)) {
                return;
            } else if (Float.valueOf(etString) >= 10) {
                Toast.makeText(activity, "请输入正确的折扣", Toast.LENGTH_SHORT).show();
                // The watcher is detached around the clear so that setText("") does not re-enter
                // formatInput.
                editText.removeTextChangedListener(textWatcher);
                editText.setText("");
                editText.addTextChangedListener(textWatcher);
                return;
            }
        }
    }

    public void setDiscountCheck(boolean discountCheck) {
        this.discountCheck = discountCheck;
    }

    public void setListener(OnInputListener listener) {
        this.listener = listener;
    }
}
