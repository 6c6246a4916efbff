/*
 * Records a receipt for a purchase-out bill passed in the intent. init reads "purchaseOutDetail",
 * shows the paid amount and supplier, and preselects the logged-in user as payee. Tapping the
 * payee or pay-type rows opens selection screens, and their results come back through setPayee,
 * setPayTypes or resetPayType, which update payee, payTypeResult and checkDetails. Submit opens a
 * confirm dialog; on confirm submitPayment validates the payee and pay types, builds a
 * PurchaseOutPayRequest and runs PurchaseOutReceiveMoneyTask. On success it posts two EventBus
 * messages, opens the bill detail when a bill is returned and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CheckDetail;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.PurchaseOutPayRequest;
import com.jalvonex.supercarstore.model.SelectPayTypeResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import permission.LocalStore;
import app.task2.PurchaseOutReceiveMoneyTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 收款
 */
public class PurchaseOutPayFragment extends BaseProgressFragment implements View.OnClickListener {

    private final static String TAG = PurchaseOutPayFragment.class.getSimpleName();

    private Activity activity;
    private LinearLayout payeeLayout;
    private TextView payeeView;
    private TextView paidView;
    private TextView supplierView;//供应商
    private LinearLayout payTypeLayout;
    private TextView payTypeView;
    private EditText remarkInput;

    private Button submitButton;
    /**
     * Null when the intent lacks the extra; init then returns before showing anything or
     * presetting a payee.
     */
    private PurchaseOutDetail purchaseOutDetail;
    /**
     * Preset from the stored user info and replaced by setPayee; while null, submitPayment stops
     * with a toast.
     */
    private Employee payee;
    /**
     * The last selection, passed back to the pay-type screen; cleared by resetPayType.
     */
    private SelectPayTypeResult payTypeResult;
    /**
     * Stays "0" until init copies the bill's paid amount; passed to the pay-type screen.
     */
    private String paidAmount = "0";
    /**
     * One entry per selected pay type, rebuilt by setPayTypes and emptied by resetPayType;
     * submitPayment turns it into the request's checkDetails.
     */
    private List<CheckDetail> checkDetails = new ArrayList<CheckDetail>();

    @Override
    protected int getContentView() {
        return R.layout.purchase_out_pay;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        payeeLayout = (LinearLayout) view.findViewById(R.id.payee_layout);
        payeeView = (TextView) view.findViewById(R.id.payee_view);
        paidView = (TextView) view.findViewById(R.id.paid_view);
        supplierView = (TextView) view.findViewById(R.id.supplier_view);
        payTypeLayout = (LinearLayout) view.findViewById(R.id.pay_type_layout);
        payTypeView = (TextView) view.findViewById(R.id.pay_type_view);
        remarkInput = (EditText) view.findViewById(R.id.remark_input);

        submitButton = (Button) view.findViewById(R.id.submit_button);
    }

    private void setListener() {
        payeeLayout.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Submit goes through the confirm dialog; the two selection rows open their screens with
        // the current payee or pay-type selection.
        switch (v.getId()) {
            case R.id.submit_button:
                confirmPayment();
                break;
            case R.id.payee_layout://收款人
                ActivityNavigator.openSelectUserList(activity, payee, 6);
                break;
            case R.id.pay_type_layout://选择支付类型
                ActivityNavigator.openSelectPayTypeList(activity, "3", paidAmount, payTypeResult);
                break;
        }
    }

    /**
     * Only onConfirm leads to submitPayment; cancelling closes the dialog and sends nothing.
     */
    private void confirmPayment() {
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(
                activity,
                new ConfirmDialog.ConfirmListener<Void>() {
                    @Override
                    public void onConfirm(Void... param) {
                        submitPayment();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
        confirmDialog.setMessage("信息无误，确认收款？");
        confirmDialog.show();
    }

    /**
     * Validation runs before any request: a missing payee or a missing pay type stops with a toast
     * and nothing is sent.
     */
    private void submitPayment() {
        PurchaseOutPayRequest request = new PurchaseOutPayRequest();
        if (null != purchaseOutDetail) {
            request.purchaseOutBillId = purchaseOutDetail.purchaseOutBillId;
        }
        if (null == payee) {
            ToastUtils.showSampleToast(activity, "请选择收款人");
            return;
        }
        request.operatorId = payee.userId;
        // With a paid amount such as "100" and no pay type chosen, submission stops; when paid is
        // empty the request goes out with no pay types.
        if (!TextUtils.isEmpty(purchaseOutDetail.paid) && checkDetails.size() == 0) {
            ToastUtils.showSampleToast(activity, "请选择收款支付方式");
            return;
        }
        if (null != checkDetails && checkDetails.size() > 0) {
            //多种支付方式时只提交金额大于0的项
            List<CheckDetail> checkDetailList = new ArrayList<>();
            // With several pay types, only those whose price parses above zero are sent, each with
            // the remark text; prices "50", "0" and "" keep only the "50" entry. A single pay type
            // is sent as is, without the remark.
            if (checkDetails.size() > 1) {
                for (CheckDetail item : checkDetails) {
                    if (!TextUtils.isEmpty(item.price) && Float.valueOf(item.price) > 0) {
                        item.remark = remarkInput.getText().toString();
                        checkDetailList.add(item);
                    }
                }
            } else {
                checkDetailList.addAll(checkDetails);
            }
            request.checkDetails = checkDetailList;
        }

        PurchaseOutReceiveMoneyTask task = new PurchaseOutReceiveMoneyTask(activity,
                new TaskCallback<ResponseResult<PurchaseOutDetail>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
                        dismissProgressDialog();
                        String errorMessage = activityOf(PurchaseOutPayFragment.this).getString(R.string.request_fail_prompt);
                        boolean handledResult = false;
                        if (null != result) {
                            errorMessage = result.msg;
                            if (result.success) {
                                // Success posts "refresh_inventory_manager_action" and then
                                // "finish_action" before this activity finishes.
                                EventMessage eventMessage = new EventMessage();
                                eventMessage.setAction("refresh_inventory_manager_action");
                                EventBus.getDefault().post(eventMessage);

                                EventMessage eventMessage2 = new EventMessage();
                                eventMessage2.setAction("finish_action");
                                EventBus.getDefault().post(eventMessage2);

                                // The bill detail opens only when the response carries a bill,
                                // using its purchaseOutBillId.
                                if (null != result.resultObject) {
                                    ActivityNavigator.openInventoryPurchaseOutBillDetail(activityOf(PurchaseOutPayFragment.this),
                                            false, result.resultObject.purchaseOutBillId);
                                }
                                activityOf(PurchaseOutPayFragment.this).finish();
                                handledResult = true;
                            }
                        }
                        if (!handledResult) {
                            ToastUtils.showSampleToast(activityOf(PurchaseOutPayFragment.this), errorMessage);
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... message) {

                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Static bridge returning the activity captured in initView.
     */
    static Activity activityOf(PurchaseOutPayFragment context) {
        return context.activity;
    }

    static void submitPaymentOf(PurchaseOutPayFragment context) {
        context.submitPayment();
    }

    /**
     * The paid amount is shown with a "¥" prefix and also kept in paidAmount for the pay-type
     * screen.
     */
    private void init() {
        purchaseOutDetail = (PurchaseOutDetail) activity.getIntent().getSerializableExtra(
                "purchaseOutDetail");
        if (null == purchaseOutDetail) {
            return;
        }
        paidView.setText("¥" + purchaseOutDetail.paid);
        paidAmount = purchaseOutDetail.paid;
        if (null != purchaseOutDetail.supplier) {
            supplierView.setText(purchaseOutDetail.supplier.supplierName);
        }
        bindCurrentUser();
    }

    /**
     * Without stored user info, payee stays null and submission is blocked until setPayee supplies
     * one.
     */
    private void bindCurrentUser() {
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null) {
            payee = new Employee();
            payee.userId = userInfo.userId;
            payee.realName = userInfo.realName;
            payeeView.setText(payee.realName);
        }
    }

    /**
     * 重置支付方式
     */
    public void resetPayType() {
        // Clears both the selection and checkDetails, so a later submit with a paid amount is
        // blocked until pay types are chosen again.
        payTypeResult = null;
        checkDetails.clear();
        payTypeView.setText("请选择支付方式");
    }

    /**
     * 选择支付方式后回调方法
     */
    public void setPayTypes(SelectPayTypeResult payTypeResult) {
        // The result is stored even when its list is null or empty, but then checkDetails and the
        // label keep their previous values.
        this.payTypeResult = payTypeResult;
        if (null != payTypeResult.checkTypeList && payTypeResult.checkTypeList.size() > 0) {
            checkDetails.clear();
            StringBuffer payTypeBuffer = new StringBuffer();
            for (int i = 0; i < this.payTypeResult.checkTypeList.size(); i++) {
                CheckDetail checkDetail = new CheckDetail();
                PayTypeInfo info = this.payTypeResult.checkTypeList.get(i);
                // Options with a payTypeOption send its value; others send customPayTypeId with
                // payType "53". Entries "A" priced "10" and custom "B" without price give the
                // label "A (¥10),B".
                if (null != info.payTypeOption) {
                    checkDetail.payType = info.payTypeOption.getValue();
                    payTypeBuffer.append(info.payTypeOption.getDesc());
                } else {
                    checkDetail.customPayTypeId = info.customPayTypeId;
                    checkDetail.payType = "53";
                    payTypeBuffer.append(info.name);
                }
                checkDetail.price = info.price;
                if (!TextUtils.isEmpty(checkDetail.price)) {
                    payTypeBuffer.append(" (¥" + info.price + ")");
                }
                if (i != this.payTypeResult.checkTypeList.size() - 1) {
                    payTypeBuffer.append(",");
                }
                checkDetails.add(checkDetail);
            }
            payTypeView.setText(payTypeBuffer.toString());
        }
    }

    /**
     * 选择收款人后返回结果
     */
    public void setPayee(Employee payee) {
        // payee is dereferenced, so callers must pass a non-null employee.
        this.payee = payee;
        payeeView.setText(payee.realName);
    }

}
