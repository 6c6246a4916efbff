/*
 * Lets the user enter an amount to deduct from one of two balances and returns that amount to the
 * host activity. init reads the balance type, a CheckBonus, the amount chosen earlier and a
 * maximum deduction from the activity's intent. It then shows the matching balance and lowers the
 * maximum to that balance. confirm checks the typed amount against the cap and does one of three
 * things: finishes with RESULT_OK carrying the type and amount, finishes without a result when the
 * field is empty, or shows a toast.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CheckBonus;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import org.android.tools.Toast.ToastUtils;

public class BonusDeductFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = BonusDeductFragment.class.getSimpleName();
    private android.app.Activity activity;
    public PriceEditText amountInput;

    private TextView amountText;
    private TextView balanceTitleText;
    private LinearLayout balanceLayout;
    private TextView balanceValueText;

    private String balanceType;
    private CheckBonus checkBonus;
    /**
     * Upper limit for the entered amount, kept as text. init lowers it to the selected balance and
     * sets it to "0" when that balance is missing or not positive.
     */
    private String maxDeductPrice;

    private void findViews(View view) {
        balanceLayout = (LinearLayout) view.findViewById(R.id.ll_balance_layout);
        amountText = (TextView) view.findViewById(R.id.tv_amount);
        balanceTitleText = (TextView) view.findViewById(R.id.tv_balance);
        balanceValueText = (TextView) view.findViewById(R.id.tv_balance_value);
        amountInput = (PriceEditText) view.findViewById(R.id.et_amount);
    }

    private void init() {
        balanceType = activity.getIntent().getStringExtra("type");
        checkBonus = (CheckBonus) activity.getIntent().getSerializableExtra("CheckBonus");
        String selectBalance = activity.getIntent().getStringExtra("selectBalance");
        maxDeductPrice = activity.getIntent().getStringExtra("maxDeductPrice");
        // Type "1" selects the bonus balance and "2" the share-capital balance. Any other value
        // leaves the title unset and the maximum as it was passed in.
        if ("1".equals(balanceType)) {
            balanceTitleText.setText("分红余额");
            // For example, maxDeductPrice "500" with bonusBalance "320" becomes "320", while "200"
            // stays "200". A null, zero or negative balance forces the maximum to "0".
            if (checkBonus.bonusBalance != null && Float.parseFloat(checkBonus.bonusBalance) > 0) {
                balanceValueText.setText("余额¥" + checkBonus.bonusBalance);
                if (Float.parseFloat(maxDeductPrice) > Float.parseFloat(checkBonus.bonusBalance)) {
                    maxDeductPrice = checkBonus.bonusBalance;
                }
            } else {
                balanceValueText.setText("余额¥" + 0);
                maxDeductPrice = "0";
            }
        } else if ("2".equals(balanceType)) {
            balanceTitleText.setText("股本余额");
            if (checkBonus.shareCapitalBalance != null && Float.parseFloat(checkBonus.shareCapitalBalance) > 0) {
                balanceValueText.setText("余额¥" + checkBonus.shareCapitalBalance);
                if (Float.parseFloat(maxDeductPrice) > Float.parseFloat(checkBonus.shareCapitalBalance)) {
                    maxDeductPrice = checkBonus.shareCapitalBalance;
                }
            } else {
                balanceValueText.setText("余额¥" + 0);
                maxDeductPrice = "0";
            }
        }
        amountText.setText("¥" + maxDeductPrice);

        // Restores the earlier amount and moves the cursor to its end. setSelection is skipped for
        // null, since there is no length to use.
        amountInput.setText(selectBalance);
        if (selectBalance != null) {
            amountInput.setSelection(selectBalance.length());
        }

    }

    private void setListener() {
        balanceLayout.setOnClickListener(this);
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();

        findViews(contentView);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_bonus_deduct_layout2;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_balance_layout:
                break;
        }
    }

    public void confirm() {
        String selectBalance = amountInput.getText().toString();
        // An empty field closes the screen without calling setResult.
        if (TextUtils.isEmpty(selectBalance)) {
            activity.finish();
        } else if (Float.parseFloat(selectBalance) <= 0) {
            ToastUtils.showSampleToast(activity, "输入金额不能为0");
        } else {
            // An empty cap skips the limit. Otherwise the amount must not exceed the cap: with a
            // cap of "320", 320 passes but 320.5 shows the "at most" toast.
            if (TextUtils.isEmpty(maxDeductPrice) || !(Float.parseFloat(selectBalance) > Float.parseFloat(maxDeductPrice))) {
                Intent intent = new Intent();
                intent.putExtra("type", balanceType);
                // The raw text is returned rather than the parsed float, so the caller receives
                // exactly what was typed.
                intent.putExtra("selectBalance", amountInput.getText().toString());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                ToastUtils.showSampleToast(activity, "最多抵扣¥" + maxDeductPrice);
            }
        }
    }
}
