/*
 * Edits one consumption item in a dialog. showItem keeps a deep clone of the item, fills the name,
 * price, count, discount, total and validity views from it, and then binds input helpers. After
 * that, editing the count or discount recomputes the total, and editing the total recomputes the
 * discount, with each recalculation writing num, discount and total back into the clone. Confirm
 * reads the count and validity again, stores them on the clone and hands it to the
 * OnConfirmListener. Toggle icons switch the count to unlimited and the validity to forever,
 * greying out and disabling the matching inputs. showItem must run before any input or confirm,
 * since item stays null until then.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.view.editText.DiscountEditText;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.util3.DecimalUtils;
import app.util3.DiscountInputHelper;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

public class ReceptionItemDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = ReceptionItemDialog.class.getSimpleName();
    /**
     * Object returned by deepClone in showItem; recalcTotal, recalcDiscount and confirm write num,
     * discount, total, isNumCountless and timeSpan into it.
     */
    private ReceptionComsuptionItem item;
    /**
     * Mirrored by countIcon; when true the count input is disabled, but confirm still reads its
     * text for num.
     */
    private boolean countUnlimited;
    private boolean validForever;
    /**
     * Unit code for a finite validity: 0 or 2 from the picker, or copied from the item's timeSpan;
     * null until one of those happens.
     */
    private Integer timeUnit;

    private TextView nameView;
    private TextView priceView;

    private TextView countLabel;
    private InventoryNumEditText countEdit;
    private View countLine;
    private RelativeLayout countRow;
    private ImageView countIcon;

    private DiscountEditText discountEdit;
    private View discountLine;

    private PriceEditText totalEdit;
    private View totalLine;

    // Validity
    private LinearLayout discountRow;
    private TextView validityTitle;
    private EditText validityEdit;
    private LinearLayout validityPickRow;
    private TextView validityLabel;
    private View validityLine;
    private RelativeLayout validityRow;
    private ImageView validityIcon;
    private SimpleListDialog<State> timeUnitPicker;

    private TextView confirmButton;
    private TextView cancelButton;
    private OnConfirmListener listener;
    private Activity activity;

    /**
     * Captions by index, not by unit code: code 0 uses index 0 and code 2 uses index 1.
     */
    private String[] dayUnits = new String[] { "\u5929", "\u6708" };

    /**
     * Helpers in bind order, with index 0 for count, 1 for discount and 2 for total; the callbacks
     * in bindWatcher reach other fields' helpers by these indexes.
     */
    private List<DiscountInputHelper> watchers = new ArrayList<DiscountInputHelper>();

    /**
     * Turns the count underline blue while focused and back to the divider color on blur; the
     * three listeners below do the same for their own lines.
     */
    private View.OnFocusChangeListener countFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            countLine.setBackgroundColor(activity.getResources().getColor(hasFocus ? R.color.color_147DFA
                    : R.color.common_divider_color));
        }
    };

    private View.OnFocusChangeListener discountFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            discountLine.setBackgroundColor(activity.getResources().getColor(hasFocus ? R.color.color_147DFA
                    : R.color.common_divider_color));
        }
    };

    private View.OnFocusChangeListener totalFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            totalLine.setBackgroundColor(activity.getResources().getColor(hasFocus ? R.color.color_147DFA
                    : R.color.common_divider_color));
        }
    };

    private View.OnFocusChangeListener validityFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            validityLine.setBackgroundColor(activity.getResources().getColor(hasFocus ? R.color.color_147DFA
                    : R.color.common_divider_color));
        }
    };

    /**
     * The constructor calls this before setListener and init, which both use these fields.
     */
    private void findView() {
        nameView = (TextView) findViewById(R.id.tv_name);
        priceView = (TextView) findViewById(R.id.tv_price);

        countLabel = (TextView) findViewById(R.id.tv_count);
        countEdit = (InventoryNumEditText) findViewById(R.id.et_count);
        countLine = findViewById(R.id.v_line);
        countRow = (RelativeLayout) findViewById(R.id.rl_count);
        countIcon = (ImageView) findViewById(R.id.iv_unlimited);

        discountEdit = (DiscountEditText) findViewById(R.id.et_discount);
        discountLine = findViewById(R.id.v_discount_line);

        totalEdit = (PriceEditText) findViewById(R.id.et_total_pay);
        totalLine = findViewById(R.id.v_line2);

        // Validity
        discountRow = (LinearLayout) findViewById(R.id.ll_3);
        validityTitle = (TextView) findViewById(R.id.tv_validity);
        validityEdit = (EditText) findViewById(R.id.et_validity_period);
        validityPickRow = (LinearLayout) findViewById(R.id.ll_2);
        validityLabel = (TextView) findViewById(R.id.tv_difference_time);
        validityLine = findViewById(R.id.v_validity_line);
        validityRow = (RelativeLayout) findViewById(R.id.rl_validity);
        validityIcon = (ImageView) findViewById(R.id.iv_validity);

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
    }

    /**
     * Flips the flag and the icon; an unlimited count disables the input, and switching back
     * re-enables it and raises the keyboard.
     */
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
     * Offers only codes 0 and 2; the picker callback maps exactly these back to timeUnit.
     */
    private ArrayList<State> buildTimeUnitStates() {
        ArrayList<State> items = new ArrayList<State>();
        State s1 = new State();
        s1.value = "0";
        s1.desc = dayUnits[0];
        items.add(s1);

        State s3 = new State();
        s3.value = "2";
        s3.desc = dayUnits[1];
        items.add(s3);

        return items;
    }

    /**
     * Only the four inputs get focus listeners; the icons, unit row and buttons all route to
     * onClick, which branches on view id.
     */
    private void setListener() {
        countEdit.setOnFocusChangeListener(countFocusListener);
        discountEdit.setOnFocusChangeListener(discountFocusListener);
        totalEdit.setOnFocusChangeListener(totalFocusListener);
        validityEdit.setOnFocusChangeListener(validityFocusListener);

        countIcon.setOnClickListener(this);
        validityPickRow.setOnClickListener(this);
        validityIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Enabling moves the cursor to the end, restores dark text and shows the keyboard; disabling
     * greys label and text and hides the keyboard; the enabled flag is set last in both cases.
     */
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
     * Also enables or disables the unit row; a disabled view receives no clicks, so the picker
     * cannot open while validity is forever.
     */
    private void setValidityEnabled(boolean e) {
        if (e) {
            validityEdit.setSelection(validityEdit.length());
            validityTitle.setTextColor(activity.getResources().getColor(R.color.color_32393f));
            validityEdit.setTextColor(activity.getResources().getColor(R.color.color_32393f));
            validityEdit.setHint("\u8bf7\u8f93\u5165\u6709\u6548\u671f");
            validityLabel.setTextColor(activity.getResources().getColor(R.color.color_32393f));
            SoftKeyboardUtils.showKeyboard(validityEdit, activity);
        } else {
            validityTitle.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            validityEdit.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            // The hint switches to a second fixed text while forever is on; confirm does not read
            // the validity value in that state.
            validityEdit.setHint("\u6c38\u4e45\u6709\u6548");
            validityLabel.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            SoftKeyboardUtils.hideKeyboard(validityEdit, activity);
        }
        validityEdit.setEnabled(e);
        validityPickRow.setEnabled(e);
    }

    /**
     * Builds a new picker on each tap. Choosing an entry stores its code in timeUnit, shows its
     * caption beside the validity field and closes the picker; an unknown code still updates the
     * caption but leaves timeUnit unchanged.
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
                } else if ("2".equals(item.value)) {
                    timeUnit = 2;
                }

                validityLabel.setText(item.desc);
                timeUnitPicker.dismiss();
            }
        });

        ArrayList<State> units = buildTimeUnitStates();
        timeUnitPicker.setItems(units);
        timeUnitPicker.show();
    }

    /**
     * Runs when the total is edited and derives the discount from the total against the base
     * multiply2(count, price). An empty total clears the discount and resets item.total to the
     * base. A zero total gives discount 0 and total "0". An empty or zero base keeps the typed
     * total with no discount.
     */
    private void recalcDiscount() {
        String price = item.price;
        String count = countEdit.getText().toString();
        String total = totalEdit.getText().toString();
        if (TextUtils.isEmpty(total)) {
            discountEdit.setText("");
            item.discount = 0;
            item.total = DecimalUtils.multiply2(count, price);
        } else {
            if (Float.parseFloat(total) == 0) {
                discountEdit.setText("");
                item.discount = 0;
                item.total = "0";
            } else {
                String sub1 = DecimalUtils.multiply2(count, price);
                if (TextUtils.isEmpty(sub1) || Float.parseFloat(sub1) == 0) {
                    discountEdit.setText("");
                    item.discount = 0;
                    item.total = total;
                } else {
                    // The discount is total times 10 divided by the base, formatted to one
                    // decimal. A formatted "8.5" is shown and stored; "10.0" or more counts as no
                    // discount, so the field is cleared and 0 stored.
                    String sub2 = DecimalUtils.multiply2(total, "10");
                    String sub3 = DecimalUtils.divide(sub2, sub1);
                    float value = Float.parseFloat(sub3);
                    String des = DecimalUtils.formatOneDecimal(value);
                    if (Float.parseFloat(des) >= 10) {
                        discountEdit.setText("");
                        item.discount = 0;
                        item.total = total;
                    } else {
                        discountEdit.setText(des);
                        item.discount = Float.parseFloat(des);
                        item.total = total;
                    }
                }
            }
        }
    }

    /**
     * Runs when the count or discount changes: it computes the total from price, count and
     * discount, writes it to the total field and stores discount, num and total on the item.
     */
    private void recalcTotal() {
        String discount = discountEdit.getText().toString();
        String count = countEdit.getText().toString();
        String price = item.price;
        // An empty or zero count is priced as 1, so clearing the count field shows the price of
        // one unit and sets item.num to 1.
        if (TextUtils.isEmpty(count) || Float.parseFloat(count) == 0) {
            count = "1";
        }
        String des;
        // An empty or 0 discount means full price; otherwise the discount is divided by 10 and
        // multiplied into count times price, so a discount of 8 charges 8/10 of it.
        if (TextUtils.isEmpty(discount) || Float.parseFloat(discount) == 0) {
            String sub1 = DecimalUtils.multiply2(count, price);
            des = DecimalUtils.formatRounded(sub1);
            totalEdit.setText(des);
        } else {
            String sub1 = DecimalUtils.divide(discount, "10");
            String sub2 = DecimalUtils.multiply2(count, price);
            String sub3 = DecimalUtils.multiply2(sub1, sub2);
            des = DecimalUtils.formatRounded(sub3);
            totalEdit.setText(des);
        }

        item.discount = TextFormatUtils.parseFloatOrZero(discount);
        item.num = Float.parseFloat(count);
        item.total = des;
    }

    /**
     * Called only after confirm passes validation; the dialog does not dismiss itself on confirm.
     */
    public interface OnConfirmListener {
        void onConfirm(ReceptionComsuptionItem item);
    }

    /**
     * Views are found before listeners attach to them, and init then opens the keyboard on the
     * count field; touching outside does not close the dialog.
     */
    public ReceptionItemDialog(Activity context, OnConfirmListener listener) {
        super(context);
        this.activity = context;
        this.listener = listener;

        setCanceledOnTouchOutside(false);
        findView();
        setListener();
        init();
    }

    @Override
    protected int getLayout() {
        return R.layout.edit_member_added_item_dialog;
    }

    public void init() {
        SoftKeyboardUtils.showKeyboard(countEdit, activity);
    }

    /**
     * Wraps the input in a DiscountInputHelper with j decimal places and formatting flag b, turns
     * on the discount check only for the field tagged et_discount, and appends the helper to
     * watchers. The tag must already be set, since it is read here. Count, discount and total must
     * be bound in that order, because the callbacks below index watchers.
     */
    public void bindWatcher(EditText v, int j, boolean b) {
        String tag = v.getTag().toString();
        DiscountInputHelper watcher = new DiscountInputHelper(activity, v);
        if ("et_discount".equals(tag)) {
            watcher.setDiscountCheck(true);
        }
        watcher.setDecimalPlaces(j);
        watcher.setFormatEnabled(b);
        watcher.setListener(new DiscountInputHelper.OnInputListener() {

            @Override
            public void onValueChanged(String v, String tag) {
                // While one recalculation writes into the other fields, their watchers are
                // detached and reattached afterwards. Without this, the setText calls inside
                // recalcTotal or recalcDiscount would fire those fields' callbacks and start
                // another recalculation.
                if ("et_count".equals(tag)) {
                    discountEdit.removeTextChangedListener(watchers.get(1).getTextWatcher());
                    totalEdit.removeTextChangedListener(watchers.get(2).getTextWatcher());
                    recalcTotal();
                    discountEdit.addTextChangedListener(watchers.get(1).getTextWatcher());
                    totalEdit.addTextChangedListener(watchers.get(2).getTextWatcher());
                } else if ("et_discount".equals(tag)) {
                    countEdit.removeTextChangedListener(watchers.get(0).getTextWatcher());
                    totalEdit.removeTextChangedListener(watchers.get(2).getTextWatcher());
                    recalcTotal();
                    countEdit.addTextChangedListener(watchers.get(0).getTextWatcher());
                    totalEdit.addTextChangedListener(watchers.get(2).getTextWatcher());
                } else if ("et_total_pay".equals(tag)) {
                    countEdit.removeTextChangedListener(watchers.get(0).getTextWatcher());
                    discountEdit.removeTextChangedListener(watchers.get(1).getTextWatcher());
                    recalcDiscount();
                    countEdit.addTextChangedListener(watchers.get(0).getTextWatcher());
                    discountEdit.addTextChangedListener(watchers.get(1).getTextWatcher());
                }
            }
        });
        watcher.attachWatcher();
        watchers.add(watcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Cancel hides the keyboard and dismisses without notifying the listener.
        case R.id.tv_cancel:
            SoftKeyboardUtils.hideKeyboard(countEdit, activity);
            dismiss();
            break;
        case R.id.tv_confirm:
            String count = countEdit.getText().toString();
            // Same rule as recalcTotal: an empty or zero count is stored as 1.
            if (TextUtils.isEmpty(count) || Float.parseFloat(count) == 0) {
                count = "1";
            }
            item.num = Float.parseFloat(count);
            item.isNumCountless = countUnlimited;

            TimeSpan timeSpan = item.timeSpan;
            String timeValue = validityEdit.getText().toString();
            // Confirm needs either forever validity or a non-empty validity value; otherwise a
            // toast is shown, nothing is sent, and the dialog stays open.
            if (validForever || ((!validForever) && (!TextUtils.isEmpty(timeValue)))) {
                // An existing timeSpan is updated in place, and when forever is on it keeps its
                // earlier unit and value with only the flag changed; otherwise a new TimeSpan gets
                // the same fields.
                if (timeSpan != null) {
                    timeSpan.isValidForever = validForever;
                    if (!validForever) {
                        timeSpan.timeUnit = timeUnit;
                        timeSpan.validTimeValue = validityEdit.getText().toString();
                    }
                    item.timeSpan = timeSpan;
                } else {
                    timeSpan = new TimeSpan();
                    timeSpan.isValidForever = validForever;
                    if (!validForever) {
                        timeSpan.timeUnit = timeUnit;
                        timeSpan.validTimeValue = validityEdit.getText().toString();
                    }
                    item.timeSpan = timeSpan;
                }
            } else {
                ToastUtils.showSampleToast(activity, "\u8bf7\u8f93\u5165\u6709\u6548\u671f");
                return;
            }
            if (listener != null) {
                SoftKeyboardUtils.hideKeyboard(countEdit, activity);
                listener.onConfirm(item);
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

    /**
     * Keeps the result of item.deepClone() and fills the form from it; the watchers are bound only
     * at the end, so the setText calls here trigger no recalculation.
     */
    public void showItem(ReceptionComsuptionItem item) {
        this.item = (ReceptionComsuptionItem) item.deepClone();

        // Names containing a closing font tag get the red highlight from TextFormatUtils; if that
        // returns null the name view keeps its old text.
        if (!TextUtils.isEmpty(this.item.name) && this.item.name.contains("</font>")) {
            SpannableString spName = TextFormatUtils.highlightRedText(this.item.name);
            if (null != spName) {
                nameView.setText(spName);
            }
        } else {
            nameView.setText(this.item.name);
        }
        priceView.setText(this.item.price);
        // Package counts show as whole numbers, so 3.0 shows as "3"; other items show the float as
        // is, e.g. "3.0".
        if ("package".equals(this.item.itemType)) {
            countEdit.setText(""+(int)this.item.num);
        }else{
            countEdit.setText("" + this.item.num);
        }
        countEdit.setSelection(countEdit.length());
        discountEdit.setText(TextFormatUtils.floatToText(this.item.discount));
        // An empty stored total leaves the total field unchanged.
        if (!TextUtils.isEmpty(this.item.total)) {
            totalEdit.setText(this.item.total);
        }

        countUnlimited = this.item.isNumCountless;
        countIcon.setImageResource(countUnlimited ? R.drawable.setting_true : R.drawable.setting_false);
        setCountEnabled(!countUnlimited);

        // 有效期
        TimeSpan timeSpan = this.item.timeSpan;
        if (timeSpan != null) {
            timeUnit = timeSpan.timeUnit;
            validityEdit.setText(timeSpan.validTimeValue);

            // Code 0 picks caption 0 and code 2 picks caption 1; a null or other code leaves the
            // caption unchanged.
            if (timeSpan.timeUnit != null && timeSpan.timeUnit == 0) {
                validityLabel.setText(dayUnits[0]);
            } else if (timeSpan.timeUnit != null && 2 == timeSpan.timeUnit) {
                validityLabel.setText(dayUnits[1]);
            }

            validForever = timeSpan.isValidForever;
            validityIcon.setImageResource(validForever ? R.drawable.setting_true
                    : R.drawable.setting_false);
            setValidityEnabled(!validForever);
        }
        // 套餐属性
        if ("package".equals(this.item.itemType)) {
            // Packages hide the discount, count and validity rows and the validity underline.
            discountRow.setVisibility(View.GONE);
            validityLine.setVisibility(View.GONE);
            countRow.setVisibility(View.GONE);
            validityRow.setVisibility(View.GONE);
        }

        // Tags tell the helper callbacks which field changed and must be set before bindWatcher
        // reads them.
        countEdit.setTag("et_count");
        discountEdit.setTag("et_discount");
        totalEdit.setTag("et_total_pay");

        // Bound in the order count, discount, total so the helpers land at watchers indexes 0, 1
        // and 2; count allows 0 decimals for packages and 2 otherwise, discount 1 and total 2.
        if ("package".equals(this.item.itemType)) {
            bindWatcher(countEdit, 0, true);
        }else {
            bindWatcher(countEdit, 2, true);
        }
        bindWatcher(discountEdit, 1, true);
        bindWatcher(totalEdit, 2, true);
    }
}
