/*
 * Shows the details of one pending inbound bill and lets the user cancel it with a written reason.
 * initView binds the views and wires the confirm button. It then reads the bill from the hosting
 * activity's intent extra "WaitInventoryInBillDetail"; without that extra the text fields keep
 * their layout values. A confirm press needs a non-empty reason and a yes in a confirmation dialog
 * before cancelBill runs the cancel task. On success it posts an EventBus message so the
 * pending-bill list reloads, then finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CancelInventoryInBillRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.WaitInventoryInBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.CancelInventoryInBillTask;
import app.util3.DateUtils;

import de.greenrobot.event.EventBus;

/**
 * 进销存-进销流单：撤单页面
 */
public class CancelInventoryInBillFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private TextView supplierNameText;// 供应商
    private TextView logisticsCodeText;// 物流单号
    private TextView purchaseUserText;// 操作人
    private TextView purchaseTimeText;// 操作时间
    private EditText cancelReasonInput;//撤单原因
    private Button confirmButton;//确认
    /**
     * Read from the intent in init and null when the extra is absent; cancelBill reads it again
     * when it builds the request.
     */
    private WaitInventoryInBillDetail bill;

    @Override
    protected int getContentView() {
        return R.layout.fragment_cancel_inventory_in_bill;
    }

    @Override
    protected void initView(View root) {
        activity = getActivity();
        findViews(root);
        setListener();
        init();
    }

    private void findViews(View root) {
        supplierNameText = (TextView) root.findViewById(R.id.txt_supplier_name);
        logisticsCodeText = (TextView) root.findViewById(R.id.txt_logistics_code);
        purchaseUserText = (TextView) root.findViewById(R.id.txt_purchase_user);
        purchaseTimeText = (TextView) root.findViewById(R.id.txt_purchase_time);
        cancelReasonInput = (EditText) root.findViewById(R.id.input_cancel_reason);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);
    }

    private void setListener() {
        confirmButton.setOnClickListener(this);
    }

    private void init() {
        // The extra must hold a serialized WaitInventoryInBillDetail under this exact key, or the
        // cast result is null and nothing is shown.
        bill = (WaitInventoryInBillDetail) activity.getIntent().getSerializableExtra("WaitInventoryInBillDetail");
        if (bill == null) {
            return;
        }
        showBillDetails();
    }

    private void showBillDetails() {
        if (bill.supplier != null) {
            supplierNameText.setText(bill.supplier.supplierName);
        }
        logisticsCodeText.setText(bill.logisticsBillCode);
        if (bill.purchaseUser != null) {
            purchaseUserText.setText(bill.purchaseUser.realName);
        }
        // The purchase time is reformatted with DateUtils.formatDotFromDash only when present; a
        // null or empty time sets the field to empty text.
        if (!TextUtils.isEmpty(bill.purchaseTime)) {
            String purchaseTime = DateUtils.formatDotFromDash(bill.purchaseTime);
            purchaseTimeText.setText(purchaseTime);
        } else {
            purchaseTimeText.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                confirmCancel();
                break;
        }
    }

    private void confirmCancel() {
        // isEmpty only rejects a zero-length string, so a reason made of spaces passes; an empty
        // reason shows a toast asking for one and stops here.
        if (TextUtils.isEmpty(cancelReasonInput.getText().toString())) {
            Toast.makeText(activity, "请输入撤单原因", Toast.LENGTH_SHORT).show();
            return;
        }
        // The cancel task runs only from onConfirm; onCancelClick does nothing, so the screen and
        // the typed reason stay as they were.
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity
                , new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                cancelBill();
            }

            @Override
            public void onCancelClick() {

            }
        }, new Void[0]);
        dialog.setMessage("确认撤单?");
        dialog.show();
    }

    private void cancelBill() {
        CancelInventoryInBillRequest request = new CancelInventoryInBillRequest();
        // When the intent carried no bill, the request is sent without purchaseBillId being set.
        if (bill != null) {
            request.purchaseBillId = bill.purchaseBillId;
        }
        request.cancelReason = cancelReasonInput.getText().toString();
        CancelInventoryInBillTask task = new CancelInventoryInBillTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                // The error text starts as the connection-error string and is replaced by
                // result.msg whenever a reply arrived. For example, a null result toasts the
                // connection error, and a reply with success false toasts its msg.
                String errorMessage = activity.getString(R.string.text_connection_error);
                if (result != null) {
                    errorMessage = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        Toast.makeText(activity, "撤单成功", Toast.LENGTH_SHORT).show();
                        // 更新列表
                        EventMessage eventMessage = new EventMessage();
                        // Subscribers on the default EventBus that check for this action string
                        // reload the pending inbound list, so the text must match theirs exactly.
                        eventMessage.setAction("update_wait_inventory_in_list_action");
                        EventBus.getDefault().post(eventMessage);
                        // After a success the hosting activity is closed; on failure it stays open
                        // so the user can try again.
                        activity.finish();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

        });
        task.setCancelInventoryRequest(request);
        task.execute();
    }
}
