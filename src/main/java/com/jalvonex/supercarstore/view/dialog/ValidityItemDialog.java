/*
 * Edits a count and a validity period in a dialog and reports them as a new ItemResult instead of
 * changing a model object. Callers fill the form through setCount, setCountUnlimited and
 * bindTimeSpan, and the constructor's mode can preset the validity to forever (7) or finite (8).
 * Toggle icons switch the count to unlimited and the validity to forever, greying and disabling
 * the matching inputs, and a picker sets the unit code 0 to 3. Confirm validates the validity
 * input, builds a fresh TimeSpan and passes the result to the listener; cancel calls
 * onCancelClick.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;

import java.util.ArrayList;

import org.android.tools.Toast.ToastUtils;

import app.util3.SoftKeyboardUtils;

public class ValidityItemDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = ValidityItemDialog.class.getSimpleName();
    private Activity activity;
    /**
     * Turns the count underline blue while focused; validityFocusListener below does the same for
     * the validity line.
     */
    private View.OnFocusChangeListener countFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            countLine.setBackgroundColor(activity.getResources().getColor(hasFocus ? R.color.color_147DFA
                    : R.color.common_divider_color));
        }
    };
    private ItemDialogListener listener;

    /**
     * The dialog dismisses itself in neither case, so the listener decides when to close it;
     * onConfirm runs only after validation passes.
     */
    public interface ItemDialogListener {
        void onConfirm(ItemResult data);

        void onCancelClick();
    }

    /**
     * count is 1 when the field was empty, zero or unparsable, and timeSpan is always set when
     * onConfirm receives it.
     */
    public class ItemResult {
        public boolean countUnlimited;
        public float count;
        public TimeSpan timeSpan;
    }

    private View.OnFocusChangeListener validityFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            validityLine.setBackgroundColor(activity.getResources().getColor(hasFocus ? R.color.color_147DFA
                    : R.color.common_divider_color));
        }
    };

    /**
     * Captions indexed by unit code 0 to 3, so bindTimeSpan and confirm convert between code and
     * caption by index.
     */
    private String[] unitNames = new String[] { "\u5929", "\u5468", "\u6708", "\u5e74" };

    private void findView() {
        countLabel = (TextView) findViewById(R.id.tv_count);
        countEdit = (InventoryNumEditText) findViewById(R.id.et_count);
        countLine = findViewById(R.id.v_line);
        countContainer = (RelativeLayout) findViewById(R.id.rl_count);
        countIcon = (ImageView) findViewById(R.id.iv_unlimited);

        validityTitle = (TextView) findViewById(R.id.tv_validity);
        validityEdit = (EditText) findViewById(R.id.et_validity_period);
        validityPickRow = (LinearLayout) findViewById(R.id.ll_2);
        unitLabel = (TextView) findViewById(R.id.tv_difference_time);
        validityLine = findViewById(R.id.v_validity_line);
        validityContainer = (RelativeLayout) findViewById(R.id.rl_validity);
        validityIcon = (ImageView) findViewById(R.id.iv_validity);

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
    }

    private void toggleCountUnlimited() {
        countUnlimited = !countUnlimited;
        countIcon.setImageResource(countUnlimited ? R.drawable.setting_true : R.drawable.setting_false);
        setCountEnabled(!countUnlimited);
    }

    private void toggleValidForever() {
        validForever = !validForever;
        validityIcon.setImageResource(validForever ? R.drawable.setting_true : R.drawable.setting_false);
        setValidityEnabled(!validForever);
    }

    /**
     * Each entry's value string equals its caption's index in unitNames.
     */
    private ArrayList<State> buildTimeUnitStates() {
        ArrayList<State> items = new ArrayList<State>();
        State s1 = new State();
        s1.value = "0";
        s1.desc = unitNames[0];
        items.add(s1);

        State s2 = new State();
        s2.value = "1";
        s2.desc = unitNames[1];
        items.add(s2);

        State s3 = new State();
        s3.value = "2";
        s3.desc = unitNames[2];
        items.add(s3);

        State s4 = new State();
        s4.value = "3";
        s4.desc = unitNames[3];
        items.add(s4);
        return items;
    }

    private void setCountEnabled(boolean e) {
        if (e) {
            countEdit.setSelection(countEdit.length());
            countLabel.setTextColor(activity.getResources().getColor(R.color.color_32393f));
            countEdit.setTextColor(activity.getResources().getColor(R.color.color_5C646C));
            SoftKeyboardUtils.showKeyboard(countEdit, activity);
        } else {
            countLabel.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            countEdit.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            SoftKeyboardUtils.hideKeyboard(countEdit, activity);
        }
        countEdit.setEnabled(e);
    }

    /**
     * Also enables or disables the unit row, so the picker cannot open while validity is forever;
     * unlike the count row, the cursor position and hint are left alone.
     */
    private void setValidityEnabled(boolean e) {
        if (e) {
            validityTitle.setTextColor(activity.getResources().getColor(R.color.color_32393f));
            validityEdit.setTextColor(activity.getResources().getColor(R.color.color_32393f));
            unitLabel.setTextColor(activity.getResources().getColor(R.color.color_32393f));
            SoftKeyboardUtils.showKeyboard(validityEdit, activity);
        } else {
            validityTitle.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            validityEdit.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            unitLabel.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            SoftKeyboardUtils.hideKeyboard(validityEdit, activity);
        }
        validityEdit.setEnabled(e);
        validityPickRow.setEnabled(e);
    }

    /**
     * Creates a new picker on each tap; the chosen code 0 to 3 goes to timeUnit and its caption to
     * unitLabel.
     */
    private void showTimeUnitPicker() {
        timeUnitPicker = new SimpleListDialog<State>(activity);
        timeUnitPicker.setCanceledOnTouchOutside(true);
        timeUnitPicker.setTitle("\u8bf7\u9009\u62e9");
        timeUnitPicker.setListener(new SimpleListDialog.OnItemSelectListener<State>() {

            @Override
            public void onItemSelected(State item) {
                if ("0".equals(item.value)) {
                    timeUnit = 0;
                } else if ("1".equals(item.value)) {
                    timeUnit = 1;
                } else if ("2".equals(item.value)) {
                    timeUnit = 2;
                } else if ("3".equals(item.value)) {
                    timeUnit = 3;
                }
                unitLabel.setText(item.desc);
                timeUnitPicker.dismiss();
            }
        });

        ArrayList<State> units = buildTimeUnitStates();
        timeUnitPicker.setItems(units);
        timeUnitPicker.show();
    }

    private void setListener() {
        countIcon.setOnClickListener(this);
        validityPickRow.setOnClickListener(this);
        validityIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        validityEdit.setOnFocusChangeListener(validityFocusListener);
        countEdit.setOnFocusChangeListener(countFocusListener);
    }

    public void init() {
        // Mode 7 presets forever validity and disables its inputs; mode 8 presets a finite
        // validity and opens the keyboard on its field. Any other mode, including the 0 from the
        // two-argument constructor, leaves validForever false and the views as laid out.
        if (7 == mode) {
            validForever = true;
            validityIcon.setImageResource(R.drawable.setting_true);
            setValidityEnabled(false);
        } else if (8 == mode) {
            validForever = false;
            validityIcon.setImageResource(R.drawable.setting_false);
            setValidityEnabled(true);
        }
    }

    public void setCountUnlimited(boolean isUnlimited) {
        countUnlimited = isUnlimited;
        countIcon.setImageResource(countUnlimited ? R.drawable.setting_true : R.drawable.setting_false);
        setCountEnabled(!countUnlimited);
    }

    /**
     * Shows the float's string form, e.g. 2 appears as "2.0".
     */
    public void setCount(float count) {
        countEdit.setText("" + count);
    }

    public void setNote(String note) {
    }

    /**
     * A null timeSpan leaves the form untouched. A non-null timeUnit indexes unitNames directly
     * and must be 0 to 3, e.g. 1 shows unitNames[1].
     */
    public void bindTimeSpan(TimeSpan timeSpan) {
        if (timeSpan != null) {
            timeUnit = timeSpan.timeUnit;
            validityEdit.setText(timeSpan.validTimeValue);

            if (timeSpan.timeUnit != null) {
                unitLabel.setText(unitNames[timeSpan.timeUnit]);
            }

            validForever = timeSpan.isValidForever;
            validityIcon.setImageResource(validForever ? R.drawable.setting_true
                    : R.drawable.setting_false);
            setValidityEnabled(!validForever);
        }
    }

    /**
     * Passes mode 0, which init treats as neither preset.
     */
    public ValidityItemDialog(Activity context, ItemDialogListener listener) {
        this(context, 0, listener);
    }

    /**
     * mode must be set before init reads it, and views must be found before listeners attach to
     * them.
     */
    public ValidityItemDialog(Activity context, int mode, ItemDialogListener listener) {
        super(context);
        this.activity = context;
        this.mode = mode;
        this.listener = listener;

        setCanceledOnTouchOutside(false);
        findView();
        setListener();
        init();
    }

    @Override
    protected int getLayout() {
        return R.layout.edit_member_gift_item_dialog;
    }

    private int mode;
    private boolean countUnlimited;
    private boolean validForever;
    private Integer timeUnit;
    private TextView countLabel;
    private InventoryNumEditText countEdit;
    private View countLine;
    private RelativeLayout countContainer;
    private ImageView countIcon;

    private TextView validityTitle;
    private EditText validityEdit;
    private LinearLayout validityPickRow;
    private TextView unitLabel;
    private View validityLine;
    private RelativeLayout validityContainer;
    private ImageView validityIcon;
    private SimpleListDialog<State> timeUnitPicker;

    private TextView confirmButton;
    private TextView cancelButton;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_cancel:
            if (listener != null) {
                SoftKeyboardUtils.hideKeyboard(countEdit, activity);
                listener.onCancelClick();
            }
            break;
        case R.id.tv_confirm:
            String count = countEdit.getText().toString();
            // An empty, zero or unparsable count is reported as 1.
            try {
                if (TextUtils.isEmpty(count) || Float.parseFloat(count) == 0) {
                    count = "1";
                }
            } catch (NumberFormatException e) {
                count = "1";
            }
            ItemResult result = new ItemResult();
            result.countUnlimited = countUnlimited;
            result.count = Float.parseFloat(count);
            // A new TimeSpan is built on every confirm; with forever validity, its unit and value
            // are not assigned.
            TimeSpan timeSpan = new TimeSpan();
            timeSpan.isValidForever = validForever;
            String timeValue = validityEdit.getText().toString();
            if (validForever || ((!validForever) && (!TextUtils.isEmpty(timeValue)))) {
                if (!validForever) {
                    // When no unit was picked or bound, the code is recovered by matching the unit
                    // caption against unitNames, e.g. the caption unitNames[2] gives 2; if nothing
                    // matches, timeUnit stays null.
                    if (timeUnit == null) {
                        for (int i = 0; i < unitNames.length; i++) {
                            if (unitNames[i].equals(unitLabel.getText().toString())) {
                                timeUnit = i;
                            }
                        }
                    }
                    timeSpan.timeUnit = timeUnit;
                    timeSpan.validTimeValue = timeValue;
                }
                result.timeSpan = timeSpan;
            } else {
                // With a finite validity and an empty value, a toast asks for input and nothing is
                // sent to the listener.
                ToastUtils.showSampleToast(activity, "\u8bf7\u8f93\u5165\u6709\u6548\u671f");
                return;
            }
            if (listener != null) {
                SoftKeyboardUtils.hideKeyboard(countEdit, activity);
                listener.onConfirm(result);
            }
            break;
        case R.id.iv_unlimited:
            toggleCountUnlimited();
            break;
        case R.id.iv_validity:
            toggleValidForever();
            break;
        case R.id.ll_2:
            showTimeUnitPicker();
            break;
        }
    }

}
