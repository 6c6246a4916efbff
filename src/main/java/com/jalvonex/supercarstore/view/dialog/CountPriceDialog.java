/*
 * Shows a dialog for entering a count and a price, with a switch between count mode, where editing
 * the count rewrites the price as basePrice times count, and price mode, where the count field is
 * disabled and the price is typed directly. The constructor binds views and listeners and opens
 * the keyboard. setData must then supply the base price, count, mode and price and attach two
 * DiscountInputHelper instances, the count helper first. When the count changes, its helper's
 * listener calls updatePrice while the price helper's watcher is detached. Confirm, cancel and
 * back are reported through ItemCallback, and none of them dismisses the dialog here.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import java.util.ArrayList;
import java.util.List;

import app.util3.DecimalUtils;
import app.util3.DiscountInputHelper;
import app.util3.SoftKeyboardUtils;

public class CountPriceDialog extends BaseDialog implements View.OnClickListener {
    private ItemCallback callback;

    private TextView titleView;
    private InventoryNumEditText numInput;
    private View countLine;
    private RelativeLayout contentLayout;

    private ImageView toggleImage;
    private PriceEditText priceInput;
    private View priceLine;

    private TextView confirmButton;
    private TextView cancelButton;

    private Activity activity;

    /**
     * Unit price that updatePrice and the confirm fallback multiply by the count; it stays null
     * until setData runs.
     */
    private String basePrice;
    /**
     * True while the switch is on; then the count field is disabled and the price is typed
     * directly.
     */
    private boolean priceMode;

    private static final String TAG = CountPriceDialog.class.getSimpleName();

    /**
     * Helpers in the order addInput is called; setData adds the count helper first, so index 1 is
     * the price helper that the count listener detaches.
     */
    private List<DiscountInputHelper> inputHelpers = new ArrayList<>();

    // 输入助手
    public void addInput(final EditText editText, int decimalDigits, boolean shouldWarning) {
        // getTag() is dereferenced here, so the field's tag must be set first; setData sets both
        // tags before calling this.
        String tag = editText.getTag().toString();

        DiscountInputHelper discountHelper = new DiscountInputHelper(activity, editText);
        discountHelper.setDecimalPlaces(decimalDigits);
        discountHelper.setDiscountCheck(shouldWarning);
        // Only a change reported with the count field's tag rewrites the price; price edits
        // trigger nothing here.
        discountHelper.setListener(new DiscountInputHelper.OnInputListener() {
            @Override
            public void onValueChanged(String value, String tag) {
                if ("et_count".equals(tag)) {
                    // The price helper's watcher is taken off while updatePrice writes the
                    // computed price and put back afterwards, so that watcher does not see the
                    // computed text.
                    priceInput.removeTextChangedListener(inputHelpers.get(1).getTextWatcher());
                    updatePrice();
                    priceInput.addTextChangedListener(inputHelpers.get(1).getTextWatcher());
                }
            }
        });
        discountHelper.attachWatcher();
        inputHelpers.add(discountHelper);
    }

    /**
     * Binds views and listeners and shows the keyboard on the count field; setData must follow
     * before count edits can recompute a price, since it sets basePrice and attaches the helpers.
     */
    public CountPriceDialog(Activity context) {
        super(context);
        activity = context;
        this.setCanceledOnTouchOutside(false);
        findView();
        setListener();
        init();
    }

    private void findView() {
        titleView = (TextView) findViewById(R.id.tv_count_title);
        numInput = (InventoryNumEditText) findViewById(R.id.et_count);
        countLine = findViewById(R.id.v_count_line);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        toggleImage = (ImageView) findViewById(R.id.iv_toggle);
        priceInput = (PriceEditText) findViewById(R.id.et_price);
        priceLine = findViewById(R.id.v_price_line);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
    }

    /**
     * Flips the mode, swaps the switch image and hands focus and the keyboard to whichever field
     * the new mode leaves editable.
     */
    private void toggleMode() {
        priceMode = !priceMode;
        toggleImage.setImageResource(priceMode ? R.drawable.switch_on_red : R.drawable.switch_off_red);
        setInputEnabled(!priceMode);
    }

    /**
     * The price field stays enabled in both modes; only the count field's enabled state and the
     * colors of it and the title change.
     */
    private void setInputEnabled(boolean isCount) {
        numInput.setTextColor(isCount ? activity.getResources().getColor(R.color.color1) : activity.getResources().getColor(R.color.color4));
        titleView.setTextColor(isCount ? activity.getResources().getColor(R.color.color14) : activity.getResources().getColor(R.color.color4));
        numInput.setEnabled(isCount);
        if (isCount) {
            numInput.requestFocus();
            numInput.setSelection(numInput.length());
            SoftKeyboardUtils.showKeyboard(numInput, activity);
        } else {
            priceInput.requestFocus();
            priceInput.setSelection(priceInput.length());
            SoftKeyboardUtils.showKeyboard(priceInput, activity);
        }
    }

    /**
     * Sets both fields and the mode before attaching the helpers, so these initial setText calls
     * run before any helper watcher exists.
     */
    public void setData(String basePrice, float countValue, boolean mode, String priceValue) {
        this.basePrice = basePrice;
        // Float concatenation gives Java's float text, e.g. 3 shows as "3.0" and 1.5 as "1.5".
        numInput.setText(countValue + "");
        numInput.setSelection(numInput.length());
        priceInput.setText(priceValue);
        priceMode = mode;
        toggleImage.setImageResource(priceMode ? R.drawable.switch_on_red : R.drawable.switch_off_red);
        setInputEnabled(!priceMode);

        // Tags are set before addInput because addInput reads them, and the count listener matches
        // on "et_count".
        numInput.setTag("et_count");
        priceInput.setTag("et_total_pay");
        addInput(numInput, 2, true);
        addInput(priceInput, 2, true);
    }

    private void setListener() {
        numInput.setOnFocusChangeListener(countFocusListener);

        priceInput.setOnFocusChangeListener(priceFocusListener);
        toggleImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private View.OnFocusChangeListener countFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            countLine.setBackgroundColor(activity.getResources().getColor(b ? R.color.color12 : R.color.color77));
        }
    };

    private View.OnFocusChangeListener priceFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            priceLine.setBackgroundColor(activity.getResources().getColor(b ? R.color.color12 : R.color.color77));
        }
    };

    /**
     * An empty field, a lone point or zero counts as 1, so count "" gives basePrice times 1 and
     * count "2" gives basePrice times 2. The checks short-circuit, so parseFloat only sees text
     * that is neither empty nor ".".
     */
    private void updatePrice() {
        String countStr = numInput.getText().toString();
        if (TextUtils.isEmpty(countStr) || ".".equals(countStr) || Float.parseFloat(countStr) == 0) {
            countStr = "1";
        }
        String priceStr = DecimalUtils.multiply2(basePrice, countStr);
        priceInput.setText(priceStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                String countStr = numInput.getText().toString();
                if (TextUtils.isEmpty(countStr) || ".".equals(countStr) || Float.parseFloat(countStr) == 0) {
                    countStr = "1";
                }
                // An empty price is filled with basePrice times the normalized count, so a cleared
                // price field still confirms a value.
                String priceStr = priceInput.getText().toString();
                if (TextUtils.isEmpty(priceStr)) {
                    priceStr = DecimalUtils.multiply2(basePrice, countStr);
                }
                // With no callback set, confirm does nothing, not even hiding the keyboard.
                if (callback != null) {
                    SoftKeyboardUtils.hideKeyboard(numInput, activity);
                    callback.onConfirm(Float.parseFloat(countStr), priceMode, priceStr);
                }
                break;
            case R.id.tv_cancel:
                if (callback != null) {
                    SoftKeyboardUtils.hideKeyboard(numInput, activity);
                    callback.onCancelClick();
                }
                break;
            case R.id.iv_toggle:
                toggleMode();
                break;
        }
    }

    public void init() {
        SoftKeyboardUtils.showKeyboard(this.numInput, activity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back notifies the callback first, then still goes through the superclass's default key
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (callback != null) {
                    callback.onBack();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onConfirm receives the parsed count, the current mode and the price text as confirmed.
     */
    public interface ItemCallback {
        void onConfirm(float count, boolean priceMode, String priceValue);

        void onCancelClick();

        void onBack();
    }

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_count_price;
    }
}
