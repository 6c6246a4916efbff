/*
 * Lets staff deduct an amount from a member card's balance, optionally refunding money through a
 * chosen pay type, and sends the change to the server. The member comes from the host activity's
 * intent, and its balance fills two views. A text watcher on the deduct field keeps the
 * after-deduct balance current as the user types. The refund and no-refund buttons set the
 * isRefund flag and switch the refund input area. validateAndConfirm checks the inputs in order
 * and opens a confirm dialog whose confirm runs changeCardBalance, which builds the request from
 * the fields and selected pay type, runs the task, and on success broadcasts a refresh event and
 * closes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ChangeMemberCardBalanceRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import de.greenrobot.event.EventBus;
import app.task2.ChangeMemberCardBalanceTask;
import app.util3.MoneyUtils;

/**
 * 会员卡扣减页面
 */
public class MemberCardRefundFragment extends BaseProgressFragment implements
        View.OnClickListener {

    public static final String TAG = MemberCardRefundFragment.class.getSimpleName();
    /**
     * Host activity, captured in initView and used for resources, toasts, the intent, dialogs and
     * the task; it stays null until initView runs.
     */
    private Activity activity;

    // ====================== 余额信息 ======================
    /**
     * 会员当前余额（只读显示）
     */
    private TextView memberBalanceView;

    /**
     * 扣减后的剩余余额（只读显示，实时计算）
     */
    private TextView balanceAfterView;

    // ====================== 输入区域 ======================
    /**
     * 扣减金额输入框：输入本次扣减的金额
     */
    private PriceEditText deductInput;

    /**
     * 实际退款金额输入框：仅"退款"模式下显示
     */
    private PriceEditText refundInput;

    // ====================== 功能开关按钮 ======================
    /**
     * "退款"按钮：点击后展开实际退款金额输入区域
     */
    private Button refundButton;

    /**
     * "不退款"按钮：点击后隐藏实际退款金额输入区域
     */
    private Button noRefundButton;

    // ====================== 条件展示区域 ======================
    /**
     * 实际退款金额输入区域容器：选择"退款"时显示
     */
    private LinearLayout refundLayout;

    /**
     * 退款/不退款模式分界线
     */
    private View divider;
    // ====================== 支付方式 ======================
    /**
     * 当前支付方式名称
     */
    private TextView payTypeText;
    /**
     * 支付方式区域：点击后跳转到支付方式选择页
     */
    private LinearLayout payTypeLayout;
    /**
     * Remark text; validateAndConfirm rejects an empty remark in both modes, and changeCardBalance
     * sends it as the request remark.
     */
    private EditText remarkInput;
    // ====================== 业务状态字段 ======================
    /**
     * 是否需要退款的标识
     */
    private boolean isRefund;

    /**
     * 传入的会员详情对象，包含卡ID、余额等信息
     */
    private MemberDetail memberDetail;

    /**
     * 当前选中的支付方式信息
     */
    private PayTypeInfo payTypeInfo;

    /**
     * Recomputes the after-deduct balance on every edit of the deduct field, the only view it is
     * attached to; the balance is read back from memberBalanceView, so it relies on init having
     * filled that view.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface.
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            String deduct = s.toString();
            String balance = memberBalanceView.getText().toString();
            // Passes the balance first and the deduct amount second to MoneyUtils.subtract2 and
            // shows the returned string; if either text is empty the after balance falls back to
            // the current balance, so clearing a deduct of 30 shows the full balance again.
            if (!TextUtils.isEmpty(deduct) && !TextUtils.isEmpty(balance)) {
                String sub;
                sub = MoneyUtils.subtract2(balance, deduct);
                balanceAfterView.setText(sub);
            } else {
                balanceAfterView.setText(balance);
            }
        }
    };

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.member_change_amount_frag;
    }

    @Override
    protected void initView(View rootView) {
        // The activity must be set first because init reads its intent; views are found before
        // listeners are attached to them, and init runs last to fill the balance views.
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    private void findViews(View rootView) {
        memberBalanceView = (TextView) rootView.findViewById(R.id.tv_balance);
        deductInput = (PriceEditText) rootView.findViewById(R.id.et_deduct);
        refundInput = (PriceEditText) rootView.findViewById(R.id.et_refund);
        balanceAfterView = (TextView) rootView.findViewById(R.id.tv_after_bal);
        refundLayout = (LinearLayout) rootView.findViewById(R.id.ll_refund);
        payTypeText = (TextView) rootView.findViewById(R.id.tv_paytype);
        payTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_paytype);
        divider = rootView.findViewById(R.id.divider);
        refundButton = (Button) rootView.findViewById(R.id.bt_refund);
        noRefundButton = (Button) rootView.findViewById(R.id.bt_no_refund);
        remarkInput = (EditText) rootView.findViewById(R.id.et_remark);
    }

    private void setListener() {
        refundButton.setOnClickListener(this);
        noRefundButton.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        // Only the deduct field is watched, so edits to the refund field never change the
        // after-deduct balance.
        deductInput.addTextChangedListener(amountWatcher);
    }

    /**
     * 切换退款模式：0 为退款，其他为不退款
     */
    private void updateRefundMode(int isRefund) {
        // The argument is separate from the isRefund field, which onClick sets just before the
        // call; refund mode copies the current deduct text into the refund field each time it is
        // chosen, overwriting any earlier refund entry, and hides the divider, while no-refund
        // mode hides the refund area and shows the divider.
        if (isRefund == 0) {
            String deduct = deductInput.getText().toString();
            refundLayout.setVisibility(View.VISIBLE);
            refundInput.setText(deduct);
            refundButton.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.corner_bg_left_select);
            refundButton.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_ffffff));
            noRefundButton.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.corner_bg_right);
            noRefundButton.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_147DFA));
            divider.setVisibility(View.GONE);
        } else {
            refundLayout.setVisibility(View.GONE);
            refundButton.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.corner_normal_bg_left);
            noRefundButton.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.corner_bg_right_select);
            refundButton.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_147DFA));
            noRefundButton.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_ffffff));
            divider.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        // When the extra is missing the method returns early, leaving memberDetail null and the
        // balance views as the layout defines them, so a later request is built without a cardId.
        memberDetail = (MemberDetail) activity.getIntent().getSerializableExtra("MemberDetail");
        if (memberDetail == null) {
            return;
        }
        // The same string fills both views, so the after-deduct value starts equal to the current
        // balance until something is typed.
        String balance = String.valueOf(memberDetail.balance);
        balanceAfterView.setText(balance);
        memberBalanceView.setText(balance);
    }

    private void showConfirmDialog() {
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(
                activity, null, new ConfirmDialog.ConfirmListener<Void>() {

            @Override
            public void onConfirm(Void... params) {
                // Submission happens only on confirm; cancel does nothing and leaves the form as
                // filled.
                changeCardBalance();
            }

            @Override
            public void onCancelClick() {
            }

        });
        confirmDialog.setMessage("确认变更此会员卡金额 ?");
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and stops: deduct amount,
     * then in refund mode a non-empty, non-zero refund amount and a chosen pay type, then the
     * remark; the confirm dialog opens only when all pass.
     */
    public void validateAndConfirm() {
        String deduct = deductInput.getText().toString();
        if (TextUtils.isEmpty(deduct)) {
            Toast.makeText(activity, "请输入扣减金额", Toast.LENGTH_SHORT).show();
            return;
        }
        String refund = refundInput.getText().toString();
        if (isRefund && TextUtils.isEmpty(refund)) {
            Toast.makeText(activity, "请输入实际退款金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // The zero check applies only in refund mode, since no-refund mode sends "0" and ignores
        // whatever the hidden field may still hold.
        if (isRefund && !TextUtils.isEmpty(refund)) {
            // Float.valueOf gives the same zero for "0", "0.0" and "0.00", so each of these is
            // rejected.
            if (Float.valueOf(refund) == 0) {
                Toast.makeText(activity, "实际退款金额不能为0", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A pay type is required only in refund mode, but if one was chosen in no-refund mode
        // changeCardBalance still sends it.
        if (isRefund && payTypeInfo == null) {
            Toast.makeText(activity, "请选择退款方式", Toast.LENGTH_SHORT).show();
            return;
        }
        String remark = remarkInput.getText().toString();
        if (TextUtils.isEmpty(remark)) {
            Toast.makeText(activity, "请输入备注", Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog();
    }

    public void changeCardBalance() {
        ChangeMemberCardBalanceRequest request = new ChangeMemberCardBalanceRequest();
        request.reduceAmount = deductInput.getText().toString();
        if (memberDetail != null) {
            request.cardId = memberDetail.cardId;
        }
        // In no-refund mode the refund field is ignored and "0" is sent, even if the hidden field
        // still holds a value from an earlier switch to refund mode.
        if (isRefund) {
            request.returnAmount = refundInput.getText().toString();
            request.isRefund = true;
        } else {
            request.returnAmount = "0";
            request.isRefund = false;
        }
        request.remark = remarkInput.getText().toString();
        // A predefined option sends its own value as the pay type; a custom pay type, which has no
        // option, sends the fixed code "53" together with its customPayTypeId; with no selection
        // neither field is set.
        if (payTypeInfo != null) {
            if (payTypeInfo.payTypeOption != null) {
                request.payType = payTypeInfo.payTypeOption.getValue();
            } else {
                request.payType = "53";
                request.customPayTypeId = payTypeInfo.customPayTypeId;
            }
        }
        ChangeMemberCardBalanceTask task = new ChangeMemberCardBalanceTask(
                activity,
                new TaskListener<ResponseResult<Void>>() {

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<Void> result) {
                        // The progress dialog shown in onPreExecute is dismissed first, whatever
                        // the outcome.
                        dismissProgressDialog();
                        boolean ret = false;
                        // Default message for a null result; a non-null result replaces it with
                        // the server message, which is what a failed response shows.
                        String tip = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                        if (result != null) {
                            tip = result.msg;
                            ret = result.success;
                            if (ret) {
                                EventMessage eventMessage = new EventMessage();
                                // Subscribers on the default EventBus for this action string can
                                // reload member data; the activity finishes right after, and since
                                // ret is true no toast is shown.
                                eventMessage.setAction("refresh_member_data_action");
                                EventBus.getDefault().post(eventMessage);
                                activity.finish();
                            }
                        }
                        if (!ret) {
                            Toast.makeText(activity, tip, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Stores the selection that validateAndConfirm and changeCardBalance read, and shows the
     * option's description for a predefined type or the custom type's name otherwise.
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
        int id = v.getId();
        if (id == R.id.ll_paytype) {
            // Opens the pay type selection page with the current selection; this method does not
            // receive the page's result.
            ActivityNavigator.openCommonSelectPayType(activity, payTypeInfo, "2");
        } else if (id == R.id.bt_refund) {
            // The flag is set before updateRefundMode, which changes only the views; validation
            // and the request read the flag, not the view state.
            isRefund = true;
            updateRefundMode(0);
        } else if (id == R.id.bt_no_refund) {
            isRefund = false;
            updateRefundMode(1);
        }

    }
}
