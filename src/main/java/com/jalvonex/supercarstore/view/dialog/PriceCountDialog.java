/*
 * Shows a dialog for entering a price and a quantity, with optional rows for a limit and for one
 * of two type values. The constructor binds views, sets the confirm and cancel listeners, colors
 * each field's underline by focus and opens the keyboard on the price field. setDetail, or
 * setBasicInfo through it, fills the fields. An ACL check decides whether the limit text is shown
 * or masked. Confirm reports the price text, with empty sent as "0", and a parsed count, with
 * empty, a lone point or zero sent as 1. Cancel reports a cancel.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import java.util.Set;

import permission.LocalStore;
import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;

public class PriceCountDialog extends BaseDialog implements View.OnClickListener {
    private PriceCountCallback listener;

    private LinearLayout typeTwoLayout;
    private TextView typeTwoText;
    private LinearLayout typeOneLayout;
    private TextView typeOneText;
    private LinearLayout extraLayout;
    private TextView extraText;
    private View countLine;
    private View priceLine;
    private PriceEditText priceInput;
    private LinearLayout limitLayout;
    private TextView limitText;
    private LinearLayout stockLayout;
    private InventoryNumEditText numInput;

    private TextView confirmButton;
    private TextView cancelButton;

    private Activity activity;

    public PriceCountDialog(Activity context, PriceCountCallback listener) {
        super(context);
        activity = context;
        this.listener = listener;
        this.setCanceledOnTouchOutside(false);
        findView();
        setListener();
        init();
    }

    private void findView() {
        typeTwoLayout = (LinearLayout) findViewById(R.id.ll_type_two);
        typeTwoText = (TextView) findViewById(R.id.tv_type_two);
        typeOneLayout = (LinearLayout) findViewById(R.id.ll_type_one);
        typeOneText = (TextView) findViewById(R.id.tv_type_one);
        extraLayout = (LinearLayout) findViewById(R.id.ll_extra);
        extraText = (TextView) findViewById(R.id.tv_extra);
        countLine = findViewById(R.id.v_num_line);
        priceLine = findViewById(R.id.v_title_line);
        limitLayout = (LinearLayout) findViewById(R.id.ll_limit);
        limitText = (TextView) findViewById(R.id.tv_limit);
        priceInput = (PriceEditText) findViewById(R.id.et_title);
        stockLayout = (LinearLayout) findViewById(R.id.ll_num);
        numInput = (InventoryNumEditText) findViewById(R.id.et_num);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
    }

    /**
     * Opens the keyboard on the price field twice, once now and again after 300 ms.
     */
    private void init() {
        SoftKeyboardUtils.showKeyboard(priceInput, activity);
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    priceLine.setBackgroundColor(activity.getResources().getColor(R.color.color13));
                } else {
                    priceLine.setBackgroundColor(activity.getResources().getColor(R.color.color77));
                }
            }
        });
        numInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    countLine.setBackgroundColor(activity.getResources().getColor(R.color.color13));
                } else {
                    countLine.setBackgroundColor(activity.getResources().getColor(R.color.color77));
                }
            }
        });
        // new Handler() posts to the looper of the thread running the constructor; the delayed
        // repeat gives the dialog time to appear before the keyboard request is made again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardUtils.showKeyboard(priceInput, activity);
            }
        }, 300);
    }

    private void setListener() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Fills only price and count; the empty typeTwo hides the limit row when ACL "169" is present,
     * and no type row is shown.
     */
    public void setBasicInfo(String price, float count) {
        setDetail(price, "", "", "", 0, "", count);
    }

    public void setDetail(String price, String type, String line, String unit, float typeOne, String typeTwo, float count) {
        // price must be non-null since trim() is called on it, and Double.valueOf throws
        // NumberFormatException on text that isn't a number; a zero price such as "0.00" leaves
        // the field as it was.
        if (!TextUtils.isEmpty(price.trim()) && Double.valueOf(price) != 0.00) {
            priceInput.setText(price);
            priceInput.setSelection(price.length());
        }
        // The count field is always overwritten, using formatFloat on the float.
        numInput.setText(DecimalUtils.formatFloat(count));
        // ACL "169" decides whether the typeTwo text is shown; without it, or with a null set, the
        // limit text is masked as "***" and the row's visibility is left unchanged.
        Set<String> acls = LocalStore.getAclSet();
        if (acls != null && acls.contains("169")) {
            if (TextUtils.isEmpty(typeTwo)) {
                limitLayout.setVisibility(View.GONE);
            } else {
                limitLayout.setVisibility(View.VISIBLE);
                limitText.setText(typeTwo);
            }
        } else {
            limitText.setText("***");
        }
        // Type "1" with a positive typeOne shows that number as float text, e.g. 2 becomes "2.0";
        // type "2" with a non-empty unit shows the unit. Rows already shown are never hidden here.
        if ("1".equals(type) && typeOne > 0) {
            typeOneLayout.setVisibility(View.VISIBLE);
            typeOneText.setText(typeOne + "");
        } else if ("2".equals(type) && !TextUtils.isEmpty(unit)) {
            typeTwoLayout.setVisibility(View.VISIBLE);
            typeTwoText.setText(unit);
        }
    }

    /**
     * Can only hide the limit row; passing true leaves its visibility unchanged.
     */
    public void setLimitVisible(boolean value) {
        if (!value) {
            limitLayout.setVisibility(View.GONE);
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
                if (listener != null) {
                    SoftKeyboardUtils.hideKeyboard(priceInput, activity);
                    // An empty price is reported as "0"; unlike the count, the price text is not
                    // trimmed.
                    String price = priceInput.getText().toString();
                    if (TextUtils.isEmpty(price)) {
                        price = "0";
                    }
                    String count = numInput.getText().toString().trim();
                    // An empty, lone-point or zero count is reported as 1, e.g. "0.0" parses to 0
                    // and becomes 1.
                    if (TextUtils.isEmpty(count) || ".".equals(count) || Float.parseFloat(count) == 0) {
                        count = "1";
                    }
                    listener.onConfirm(price, Float.parseFloat(count));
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
        return R.layout.dialog_priece_count;
    }

    public interface PriceCountCallback {
        void onConfirm(String price, float count);

        void onCancelClick();
    }
}
