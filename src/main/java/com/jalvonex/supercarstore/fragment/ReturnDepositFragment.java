/*
 * Collects a refund for one deposit bill and submits it through ReturnDepositTask. The deposit
 * detail and client id come from the host intent, and the user enters a deduction amount, a refund
 * amount, a pay type and a remark. A DeductionWatcher keeps the after-deduction balance label in
 * step with the deduction input, and resets the input to the balance when the input exceeds it.
 * The pay type is picked on another screen opened from the pay type row and comes back through
 * setPayType. submitReturn validates the input, builds the request from the fields that validation
 * just stored, and on success opens the client detail screen and closes the host activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.ReturnDepositTask;
import app.util3.DecimalUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.ReturnDepositRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.android.tools.Toast.ToastUtils;

/**
 * 退款界面
 */
public class ReturnDepositFragment extends BaseProgressFragment implements View.OnClickListener {
    public final static String TAG = ReturnDepositFragment.class.getSimpleName();
    private Activity hostActivity;
    private LinearLayout depositInfoLayout;
    private TextView balanceText;//可退金额文本
    private EditText deductionInput;//本次扣减输入框
    private TextView balanceAfterText;//扣减后余额
    private EditText returnInput;//本次退款输入框
    private LinearLayout payTypeLayout;//退款支付方式布局
    private TextView payTypeText;//退款支付方式
    private EditText remarkInput;//备注
    private LinearLayout loadingLayout;
    private ScrollView scrollContainer;
    /**
     * These four fields are filled from the inputs by validateInput and copied into the request by
     * buildReturnRequest, so they hold old values until validateInput runs.
     */
    private String deductionAmount;//本次扣减金额
    private String returnAmount;//本次退款金额
    private String payType;//退款支付方式
    private String remark;//备注
    private DepositDetail depositDetail;
    private String clientId;
    /**
     * Set only by setPayType; null means no pay type has been chosen yet, and validateInput
     * rejects that.
     */
    private PayTypeInfo payTypeInfo;

    private void findViews(View parentView) {
        depositInfoLayout = (LinearLayout) parentView.findViewById(R.id.empty_layout);
        loadingLayout = (LinearLayout) parentView.findViewById(R.id.query_loading_layout);
        scrollContainer = (ScrollView) parentView.findViewById(R.id.scrollView);
        balanceText = (TextView) parentView.findViewById(R.id.deposit_balance_text);
        deductionInput = (EditText) parentView.findViewById(R.id.deduction_input);
        balanceAfterText = (TextView) parentView.findViewById(R.id.balance_text);
        returnInput = (EditText) parentView.findViewById(R.id.return_input);
        payTypeLayout = (LinearLayout) parentView.findViewById(R.id.pay_type_layout);
        payTypeText = (TextView) parentView.findViewById(R.id.pay_type_name);
        remarkInput = (EditText) parentView.findViewById(R.id.remark_input);
    }

    /**
     * Stores the three inputs into fields as a side effect, then checks in order: deduction
     * present and not a lone ".", deduction not above the balance, refund present, and pay type
     * chosen. The first failed check shows a toast and returns false; the refund amount is checked
     * only for emptiness.
     */
    private Boolean validateInput() {
        deductionAmount = deductionInput.getText().toString();
        returnAmount = returnInput.getText().toString();
        remark = remarkInput.getText().toString();
        if (TextUtils.isEmpty(deductionAmount) || ".".equals(deductionAmount)) {
            Toast.makeText(hostActivity, "请输入本次扣减金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Compared as floats; for example, a deduction of "120.5" against a balance of "100" fails
        // here with the same message the watcher shows.
        if (Float.valueOf(deductionAmount) > Float.valueOf(depositDetail.balance)) {
            Toast.makeText(hostActivity, "实际扣减金额应小于等于可退金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(returnAmount)) {
            Toast.makeText(hostActivity, "请输入本次退款金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (payTypeInfo == null) {
            Toast.makeText(hostActivity, "请选择退款支付方式", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Needs validateInput to have run first, so that payTypeInfo is non-null and the amount fields
     * hold the current input.
     */
    private ReturnDepositRequest buildReturnRequest() {
        ReturnDepositRequest request = new ReturnDepositRequest();
        request.depositBillId = depositDetail.depositBillId;
        request.deductionAmount = deductionAmount;
        request.returnAmount = returnAmount;
        // A standard option supplies its own pay type code; with no option the choice is treated
        // as custom and sent as "53" together with the custom type id.
        if (payTypeInfo.payTypeOption != null) {
            payType = payTypeInfo.payTypeOption.getValue();
        } else {
            payType = "53";//自定义支付方式类型
            request.customPayTypeId = payTypeInfo.customPayTypeId;//自定义支付方式类型Id
        }
        request.payType = payType;
        request.remark = remark;
        return request;
    }

    private void setListener() {
        payTypeLayout.setOnClickListener(this);
    }

    public void init() {
        depositDetail = (DepositDetail) hostActivity.getIntent().getSerializableExtra("DepositDetail");
        clientId = hostActivity.getIntent().getStringExtra("ClientId");
        // With no DepositDetail in the intent the labels stay unset and the deduction watcher is
        // never attached.
        if (depositDetail == null) {
            return;
        }
        balanceText.setText("可退金额：¥" + depositDetail.balance);
        deductionInput.addTextChangedListener(new DeductionWatcher());
        // The label starts at the full balance, as though nothing had been deducted yet.
        balanceAfterText.setText("扣减后余额：¥" + depositDetail.balance);
    }

    @Override
    protected int getContentView() {
        return R.layout.refund_deposit_frag;
    }

    @Override
    protected void initView(View parentView) {
        hostActivity = getActivity();
        findViews(parentView);
        setListener();
        init();
    }

    /**
     * Returns without submitting when validation fails or when no deposit detail was passed in.
     */
    public void submitReturn() {
        if (!validateInput()) {
            return;
        }
        if (depositDetail == null) {
            return;
        }
        ReturnDepositTask returnTask = new ReturnDepositTask(hostActivity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... progress) {
            }

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                String errorMsg = "退款失败";
                // A null result keeps the default failure text; a non-null result uses its server
                // msg, which is shown only when success is false.
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        //跳转回客户详情页面
                        ActivityNavigator.openClientDetailById(hostActivity, clientId);
                        ToastUtils.showSampleToast(hostActivity, "退款成功");
                        hostActivity.finish();
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(hostActivity, errorMsg);
                }
            }

        });
        returnTask.setRequest(buildReturnRequest());
        returnTask.execute();
    }

    /**
     * Receives the pay type chosen on the selection screen and shows the option's description for
     * a standard type, or the custom type's name otherwise; payTypeInfo must not be null here.
     */
    public void setPayType(PayTypeInfo payTypeInfo) {
        this.payTypeInfo = payTypeInfo;
        if (payTypeInfo.payTypeOption != null) {
            payTypeText.setText(payTypeInfo.payTypeOption.getDesc());
        } else {
            payTypeText.setText(payTypeInfo.name);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_type_layout://退款支付方式
                // Passes the current choice to the selection screen, with "5" handed to the
                // navigator as-is.
                ActivityNavigator.openCommonSelectPayType(hostActivity, payTypeInfo, "5");
                break;
            default:
                break;
        }
    }

    private class DeductionWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            if (depositDetail != null) {
                // An empty input or a lone "." counts as "0.00", and so does an empty balance, so
                // that Float.valueOf below always gets a number.
                if (TextUtils.isEmpty(input) || ".".equals(input)) {
                    input = "0.00";
                }
                String balance = depositDetail.balance;
                if (TextUtils.isEmpty(balance)) {
                    balance = "0.00";
                }
                Float deductionValue = Float.valueOf(input);
                Float balanceValue = Float.valueOf(balance);
                // Example: with a balance of "100", typing "150" resets the input to "100" and
                // shows a toast; setting the text fires this watcher again, and with equal values
                // it then takes the else branch.
                if (deductionValue > balanceValue) {
                    //实际扣减金额应该小于等于可退金额
                    deductionInput.setText(balance);
                    Toast.makeText(hostActivity, "实际扣减金额应小于等于可退金额", Toast.LENGTH_SHORT).show();
                } else {
                    // For example, an input of "30" against a balance of "100" shows the subtract2
                    // result of "100" minus "30" as the balance after deduction.
                    String afterBalance = DecimalUtils.subtract2(balance, input);
                    balanceAfterText.setText("扣减后余额：¥" + afterBalance);
                }
            }
        }
    }
}
