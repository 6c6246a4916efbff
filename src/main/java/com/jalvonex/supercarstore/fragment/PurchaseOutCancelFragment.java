/*
 * Collects a reason and, after confirmation, voids a purchase-out bill, cancels its return or
 * cancels its payment receipt, as chosen by the type intent extra. initView finds the views, wires
 * the button and has init read type and purchaseOutBillId and set the reason hint. The button
 * opens a confirm dialog whose message depends on type. Confirming runs submitOperation, which
 * refuses an empty reason and otherwise sends the bill id and reason to the endpoint picked by
 * type. On success it posts two refresh events, opens the bill's detail page and closes this
 * activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonPurchaseOperateRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.PurchaseOutOperateTask;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * 作废，撤销
 */
public class PurchaseOutCancelFragment extends BaseProgressFragment implements View.OnClickListener{

    public static final String TAG = PurchaseOutCancelFragment.class.getSimpleName();

    private Activity activity;

    private EditText reasonInput;
    private Button submitButton;

    /**
     * Read from the intent in init and sent with every request. It is also used to reopen the
     * detail page.
     */
    private String purchaseOutBillId;
    /**
     * 0:作废
     * 1:撤销退货
     * 2:撤销收款
     */
    private String type;
    @Override
    protected int getContentView() {
        return R.layout.common_purchase_other_inventory_out_operate_frag;
    }

    private void findViews(View view) {
        reasonInput = (EditText) view.findViewById(R.id.reason_input);
        submitButton = (Button) view.findViewById(R.id.btn_confirm);
    }

    private void submitOperation() {
        // The reason is sent as typed; only a completely empty field is refused, with a prompt
        // that matches the type.
        String reason = reasonInput.getText().toString();
        if(TextUtils.isEmpty(reason)) {
            String tips = "";
            if("0".equals(type)) {
                tips = "请输入作废原因";
            } else if("1".equals(type) || "2".equals(type)) {
                tips = "请输入撤销原因";
            }
            ToastUtils.showSampleToast(activity, tips);
            return;
        }
        CommonPurchaseOperateRequest request = new CommonPurchaseOperateRequest();
        request.purchaseOutBillId = purchaseOutBillId;
        request.reason = reason;
        PurchaseOutOperateTask task = new PurchaseOutOperateTask(activity, new TaskListener<ResponseResult<PurchaseOutDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
                dismissProgressDialog();

                // A null result keeps the generic failure text; otherwise a failure shows the
                // server message.
                String errMsg = activity.getString(R.string.common_request_failed);
                boolean success = false;

                if (result != null) {
                    errMsg = result.msg;
                    if (result.success) {
                        success = true;
                        // Two separate events are posted, finish_action and then
                        // refresh_inventory_manager_action, each in its own EventMessage. The
                        // detail page is opened before this activity finishes.
                        EventMessage message = new EventMessage();
                        message.setAction("finish_action");
                        EventBus.getDefault().post(message);
                        message = new EventMessage();
                        message.setAction("refresh_inventory_manager_action");
                        EventBus.getDefault().post(message);
                        ActivityNavigator.openInventoryPurchaseOutBillDetail(activity, false, purchaseOutBillId);
                        activity.finish();
                    }
                }

                if (!success) {
                    ToastUtils.showSampleToast(activity, errMsg);
                }
            }
        });
        // Type picks the endpoint: 0 goes to invalid, 1 to revertInventoryOut and 2 to refund. The
        // request body is the same for all three.
        if("0".equals(type)) {
            task.setUrl("/purchaseOutBill/invalid");
        } else if("1".equals(type)) {
            task.setUrl("/purchaseOutBill/revertInventoryOut");
        } else if("2".equals(type)) {
            task.setUrl("/purchaseOutBill/refund");
        }
        task.setRequest(request);
        task.execute();
    }
    private void init() {
        // Runs after findViews because it sets the hint on reasonInput. Types 1 and 2 share the
        // same hint.
        type = activity.getIntent().getStringExtra("type");
        purchaseOutBillId = activity.getIntent().getStringExtra("purchaseOutBillId");
        if("0".equals(type)) {
            reasonInput.setHint("作废原因（必填）");
        } else if("1".equals(type)) {
            reasonInput.setHint("撤销原因（必填）");
        } else if("2".equals(type)) {
            reasonInput.setHint("撤销原因（必填）");
        }
    }
    private void setListener() {
        submitButton.setOnClickListener(this);
    }

    /**
     * 显示操作确认对话框
     */
    public void showConfirmDialog() {
        // Only the confirm action calls submitOperation, and cancel does nothing, so the reason is
        // checked only after the user confirms.
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                submitOperation();
            }

            @Override
            public void onCancelClick() {

            }
        }, new Void[0]);
        String message = "";
        if("0".equals(type)) {
            message = "点击“确定”作废单据，单据将不能被恢复";
        } else if("1".equals(type)) {
            message = "点击“确定”撤销退货，将作废本单据关联的出库记录";
        } else if("2".equals(type)) {
            message = "点击“确定”撤销收款，将作废本单据关联的收款记录";
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View view) {
        // The confirm button opens the dialog rather than submitting directly.
        if (view.getId() == R.id.btn_confirm) {
            showConfirmDialog();
        }
    }
}
