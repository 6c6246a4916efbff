/*
 * Collects what is needed to void a member card: partial or full refund, refund amount, refund pay
 * type and a remark. It checks that input, asks for confirmation and sends it with
 * InvalidMemberTask. The card comes from the host activity's intent extra "MemberDetail", and the
 * pay type arrives through setPayType. The flow is validateAndConfirm, then a ConfirmDialog, then
 * submitInvalidation. On success it posts two EventBus events, opens the invalidation list for the
 * returned bill id and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InvalidMemberRequest;
import com.jalvonex.supercarstore.model.InvalidMemberResult;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import de.greenrobot.event.EventBus;
import app.task2.InvalidMemberTask;

public class MemberCardInvalidFragment extends BaseProgressFragment implements View.OnClickListener {

    // UI 可操作项
    private Button partialRefundButton;
    private Button fullRefundButton;
    private LinearLayout amountLayout;
    private PriceEditText amountInput;
    private LinearLayout payTypeLayout;
    private View divider;
    private EditText remarkInput;
    private TextView payTypeText;

    private Activity activity;

    // 数据逻辑
    private boolean partialRefund;
    /**
     * Null until setPayType; required for a partial refund, optional for a full one.
     */
    private PayTypeInfo payType;
    private MemberDetail memberDetail;

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_card_invalid;
    }

    /**
     * Mode 0 is partial refund: the amount row shows, the partial button is highlighted and the
     * divider is hidden. Any other value means full refund and does the reverse. Only looks change
     * here; onClick sets partialRefund along with it.
     */
    private void switchRefundMode(int mode) {
        if (mode == 0) {
            amountLayout.setVisibility(View.VISIBLE);
            partialRefundButton.setBackgroundResource(R.drawable.bg_round_primary);
            partialRefundButton.setTextColor(activity.getResources().getColor(R.color.white));
            fullRefundButton.setBackgroundResource(R.drawable.bg_round_tertiary);
            fullRefundButton.setTextColor(activity.getResources().getColor(R.color.secondary));
            divider.setVisibility(View.GONE);
        } else {
            amountLayout.setVisibility(View.GONE);
            partialRefundButton.setBackgroundResource(R.drawable.bg_round_green);
            fullRefundButton.setBackgroundResource(R.drawable.bg_round_quaternary);
            partialRefundButton.setTextColor(activity.getResources().getColor(R.color.secondary));
            fullRefundButton.setTextColor(activity.getResources().getColor(R.color.white));
            divider.setVisibility(View.VISIBLE);
        }
    }


    private void findViews(View view) {
        partialRefundButton = (Button) view.findViewById(R.id.btn_partial_refund);
        fullRefundButton = (Button) view.findViewById(R.id.btn_full_refund);
        amountLayout = (LinearLayout) view.findViewById(R.id.layout_refund_amount);
        amountInput = (PriceEditText) view.findViewById(R.id.et_refund_amount);
        payTypeText = (TextView) view.findViewById(R.id.tv_refund_method);
        payTypeLayout = (LinearLayout) view.findViewById(R.id.layout_refund_method);
        divider = view.findViewById(R.id.divider);
        remarkInput = (EditText) view.findViewById(R.id.et_remark);
    }


    /**
     * Confirm goes on to submitInvalidation; the cancel callback does nothing.
     */
    private void showConfirmDialog() {
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity, null, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirm(Void... params) {
                submitInvalidation();
            }
        }, new Void[]{});
        dialog.setMessage("确认作废该会员卡 ?");
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * memberDetail stays null if the extra is missing, and submitInvalidation then sends no
     * cardId.
     */
    private void init() {
        memberDetail = (MemberDetail) activity.getIntent().getSerializableExtra("MemberDetail");
    }

    private void setListener() {
        partialRefundButton.setOnClickListener(this);
        fullRefundButton.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: an amount is required for a
     * partial refund; any non-empty amount must not parse to zero, so "0.00" is rejected even in
     * full mode, where the row is hidden but may still hold text; a pay type is required for a
     * partial refund; a remark is always required.
     */
    public void validateAndConfirm() {
        String refundAmount = amountInput.getText().toString();
        if (partialRefund && TextUtils.isEmpty(refundAmount)) {
            Toast.makeText(activity, "请输入实际退款金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(refundAmount)) {
            float amount = Float.valueOf(refundAmount);
            if (amount == 0) {
                Toast.makeText(activity, "实际退款金额不能为0", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (partialRefund && payType == null) {
            Toast.makeText(activity, "请选择退款方式", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(remarkInput.getText().toString())) {
            Toast.makeText(activity, "请输入备注", Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog();
    }

    /**
     * A full refund sends returnAmount "0" and isRefund false, whatever the amount field holds.
     * The remark is checked again so that a direct call still cannot send an empty one.
     */
    public void submitInvalidation() {
        String refundAmount = amountInput.getText().toString();
        InvalidMemberRequest request = new InvalidMemberRequest();
        if (memberDetail != null) {
            request.cardId = memberDetail.cardId;
        }
        if (partialRefund) {
            request.returnAmount = refundAmount;
            request.isRefund = true;
        } else {
            request.returnAmount = "0";
            request.isRefund = false;
        }
        if (payType != null) {
            State payTypeOption = payType.payTypeOption;
            if (payTypeOption != null) {
                request.payType = payTypeOption.getValue();
            } else {
                // A pay type without a payTypeOption is sent as the fixed code "53" together with
                // its customPayTypeId.
                request.payType = "53";
                request.customPayTypeId = payType.customPayTypeId;
            }
        }
        String remark = remarkInput.getText().toString();
        if (TextUtils.isEmpty(remark)) {
            Toast.makeText(activity, "请输入备注", Toast.LENGTH_SHORT).show();
            return;
        } else {
            request.remark = remark;
        }

        InvalidMemberTask invalidMemberTask = new InvalidMemberTask(activity, new TaskListener<ResponseResult<InvalidMemberResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<InvalidMemberResult> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String msg = activity.getString(R.string.request_param_failed_reminder);
                if (result != null) {
                    msg = result.msg;
                    // Success needs both the flag and a result object, because the bill id for the
                    // next screen comes from that object.
                    if (result.success && result.resultObject != null) {
                        isSuccess = true;
                        // Two events are posted by action string, refresh first and then success,
                        // before this screen leaves.
                        EventMessage message1 = new EventMessage();
                        message1.setAction("refresh_member_data_action");
                        EventBus.getDefault().post(message1);

                        EventMessage message = new EventMessage();
                        message.setAction("member_car_invalid_success");
                        EventBus.getDefault().post(message);

                        ActivityNavigator.openMemberInvalidList(activity, result.resultObject.getMemberCardBillId());
                        activity.finish();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        invalidMemberTask.setRequest(request);
        invalidMemberTask.execute();
    }

    /**
     * Stores the choice and shows its option description, or its own name when it has no option;
     * payType must not be null, since it is read at once.
     */
    public void setPayType(PayTypeInfo payType) {
        this.payType = payType;
        State payTypeOption = payType.payTypeOption;
        if (payTypeOption != null) {
            payTypeText.setText(payTypeOption.getDesc());
        } else {
            payTypeText.setText(payType.name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_partial_refund:
                partialRefund = true;
                switchRefundMode(0);
                break;
            case R.id.btn_full_refund:
                partialRefund = false;
                switchRefundMode(1);
                break;
            case R.id.layout_refund_method:
                ActivityNavigator.openCommonSelectPayType(activity, payType, "6");
                break;
        }
    }
}
