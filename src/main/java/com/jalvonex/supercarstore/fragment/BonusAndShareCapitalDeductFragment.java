/*
 * Lets the user deduct money from a bonus balance and a share-capital balance, each with its own
 * toggle and amount field, and returns the chosen amounts to the calling activity. initView finds
 * the views and reads the CheckBonus balances and the maximum deductible price from the host
 * activity's intent. init then enables a toggle only when its balance is positive, and pre-fills
 * its field from any earlier amount in the same intent. onClick flips a toggle's state and field
 * visibility, and the confirm button runs submitDeduction, which validates and sums the amounts
 * and checks them against the maximum before finishing with RESULT_OK.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CheckBonus;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import org.android.tools.Toast.ToastUtils;

public class BonusAndShareCapitalDeductFragment extends BaseProgressFragment implements View.OnClickListener{
    private Activity activity;
    private TextView maxDeductText;
    private ImageView shareCapitalToggle;
    private ImageView bonusToggle;
    private TextView shareCapitalBalanceText;
    private TextView bonusBalanceText;
    private PriceEditText shareCapitalInput;
    private PriceEditText bonusInput;
    private Button confirmButton;

    /**
     * These flags decide whether each field's amount counts. Only onClick flips them, and init
     * sets one to true when it pre-fills that field's amount.
     */
    public boolean shareCapitalChecked;
    public boolean bonusChecked;
    private CheckBonus checkBonus;
    private String maxDeductPrice;

    @Override
    protected int getContentView() {
        return R.layout.fragment_bonus_deduct_2;
    }

    private void findViews(View view){
        maxDeductText= (TextView) view.findViewById(R.id.maxDeductMoneyText);
        shareCapitalToggle= (ImageView) view.findViewById(R.id.shareCapitalToggle);
        bonusToggle= (ImageView) view.findViewById(R.id.bonusToggle2);
        shareCapitalBalanceText= (TextView) view.findViewById(R.id.shareCapitalBalanceText1);
        bonusBalanceText= (TextView) view.findViewById(R.id.bonusBalanceText);
        shareCapitalInput= (PriceEditText) view.findViewById(R.id.shareCapitalInput);
        bonusInput= (PriceEditText) view.findViewById(R.id.bonusInput);
        confirmButton= (Button) view.findViewById(R.id.confirmButton);
    }

    /**
     * Only the confirm button is wired here. The two toggles get their click listener in init, and
     * only when their balance is above zero, so a disabled toggle never reaches onClick.
     */
    private void bindListeners(View view){
        confirmButton.setOnClickListener(this);
    }

    /**
     * Either value may be null when the caller omits it; init and submitDeduction check them with
     * a null test or TextUtils.isEmpty before use.
     */
    private void readArguments(){
        Intent intent= activity.getIntent();
        checkBonus= (CheckBonus) intent.getSerializableExtra("param_check_bonus");
        maxDeductPrice= intent.getStringExtra("param_max_deduct_price");
    }

    private void init(){
        if(!TextUtils.isEmpty(maxDeductPrice)){
            maxDeductText.setText("\u00A5"+maxDeductPrice);
        }
        if(checkBonus!=null){
            bonusBalanceText.setText("（¥"+checkBonus.bonusBalance+"）");
            // An empty, zero or negative balance leaves the toggle disabled; for example "12.5"
            // parses above zero and enables it.
            if(!TextUtils.isEmpty(checkBonus.bonusBalance)&&Float.parseFloat(checkBonus.bonusBalance)>0){
                bonusToggle.setOnClickListener(this);
                // A non-empty "param_bonus" extra means an amount was already chosen, so the field
                // is shown and filled, the cursor is put at its end and the toggle is turned on.
                // These are the same keys that submitDeduction writes to its result intent.
                String bonusMoney=activity.getIntent().getStringExtra("param_bonus");
                if(!TextUtils.isEmpty(bonusMoney)){
                    bonusInput.setVisibility(View.VISIBLE);
                    bonusInput.setEnabled(true);
                    bonusInput.setText(bonusMoney);
                    bonusInput.setSelection(bonusMoney.length());
                    bonusChecked=true;
                    bonusToggle.setImageResource(R.drawable.ic_toggle_on);
                }else{
                    bonusToggle.setImageResource(R.drawable.ic_toggle_off);
                }
            }else{
                bonusToggle.setOnClickListener(null);
                bonusToggle.setImageResource(R.drawable.ic_toggle_disable);
                bonusInput.setEnabled(false);
            }
            shareCapitalBalanceText.setText("（¥"+checkBonus.shareCapitalBalance+"）");
            if(!TextUtils.isEmpty(checkBonus.shareCapitalBalance)&&Float.parseFloat(checkBonus.shareCapitalBalance)>0){
                shareCapitalToggle.setOnClickListener(this);
                String shareCapitalMoney=activity.getIntent().getStringExtra("param_stock");
                if(!TextUtils.isEmpty(shareCapitalMoney)){
                    shareCapitalInput.setVisibility(View.VISIBLE);
                    shareCapitalInput.setEnabled(true);
                    shareCapitalInput.setText(shareCapitalMoney);
                    shareCapitalInput.setSelection(shareCapitalMoney.length());
                    shareCapitalChecked=true;
                    shareCapitalToggle.setImageResource(R.drawable.ic_toggle_on);
                }else{
                    shareCapitalToggle.setImageResource(R.drawable.ic_toggle_off);
                }
            }else{
                shareCapitalToggle.setOnClickListener(null);
                shareCapitalToggle.setImageResource(R.drawable.ic_toggle_disable);
                shareCapitalInput.setEnabled(false);
            }
        }else{
            shareCapitalToggle.setOnClickListener(null);
            shareCapitalToggle.setImageResource(R.drawable.ic_toggle_disable);
            bonusToggle.setOnClickListener(null);
            bonusToggle.setImageResource(R.drawable.ic_toggle_disable);
            shareCapitalInput.setEnabled(false);
            bonusInput.setEnabled(false);
        }
    }

    @Override
    protected void initView(View view) {
        activity=getActivity();
        findViews(view);
        bindListeners(view);
        readArguments();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shareCapitalToggle:
                // The icon and visibility are chosen from the old state before it is flipped. A
                // checked toggle turns off, and its field becomes INVISIBLE, which keeps its
                // layout space; the typed text stays in the field.
                shareCapitalToggle.setImageResource(shareCapitalChecked?R.drawable.ic_toggle_off:R.drawable.ic_toggle_on);
                shareCapitalInput.setVisibility(shareCapitalChecked?View.INVISIBLE:View.VISIBLE);
                shareCapitalChecked=!shareCapitalChecked;
                break;
            case R.id.bonusToggle2:
                bonusToggle.setImageResource(bonusChecked?R.drawable.ic_toggle_off:R.drawable.ic_toggle_on);
                bonusInput.setVisibility(bonusChecked?View.INVISIBLE:View.VISIBLE);
                bonusChecked=!bonusChecked;
                break;
            case R.id.confirmButton:
                submitDeduction();
                break;
        }
    }

    /**
     * Each checked field with text must parse to a non-zero value, or a toast is shown and nothing
     * is returned; empty and unchecked fields are skipped. For example, bonus 30 and share capital
     * 50 with a maximum of "100" give 80, which passes, while 30 and 80 give 110 and only show the
     * maximum in a toast.
     */
    private void submitDeduction() {
        float sum = 0.0f;
        if (bonusChecked && !TextUtils.isEmpty(bonusInput.getText())) {
            if (!TextUtils.isEmpty(bonusInput.getText()) && Float.parseFloat(bonusInput.getText().toString())!=0.0f) {
                sum+=Float.parseFloat(bonusInput.getText().toString());
            }
            else{
                showToast("请输入正确的分红抵扣金额");
                return;
            }
        }
        if (shareCapitalChecked && !TextUtils.isEmpty(shareCapitalInput.getText())) {
            if (!TextUtils.isEmpty(shareCapitalInput.getText()) && Float.parseFloat(shareCapitalInput.getText().toString())!=0.0f) {
                sum+=Float.parseFloat(shareCapitalInput.getText().toString());
            }
            else{
                showToast("请输入正确的股本抵扣金额");
                return;
            }
        }
        // When no maximum was passed, confirming neither finishes nor shows a message.
        if (!TextUtils.isEmpty(maxDeductPrice)) {
            if (sum <= Float.parseFloat(maxDeductPrice)) {
                Intent intent = new Intent();
                // The result carries only amounts that are checked and non-empty, under the keys
                // init reads for pre-filling.
                if (bonusChecked && !TextUtils.isEmpty(bonusInput.getText())) {
                    intent.putExtra("param_bonus", bonusInput.getText().toString());
                }
                if (shareCapitalChecked && !TextUtils.isEmpty(shareCapitalInput.getText())) {
                    intent.putExtra("param_stock", shareCapitalInput.getText().toString());
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                ToastUtils.showSampleToast(activity, "最多抵扣¥"+maxDeductPrice);
            }
        }
    }
}
