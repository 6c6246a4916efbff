/*
 * Voids an inventory in or out bill read from the intent's "InAndOutBillDetail" extra. Tapping the
 * cancel button requires a non-empty reason, then asks for confirmation. On confirm, an
 * InvalidateInOutBillTask sends the bill id and the reason. Success posts an
 * "inventory_invalid_bill" EventMessage on EventBus and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.InvalidateInOutBillTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * Description:入库单据,入库作废或出库作废
 */
public class InventoryBillCancelFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG=InventoryBillCancelFragment.class.getSimpleName();

    private Activity activity;
    private InAndOutBillDetail bill;
    private EditText cancelReasonInput;
    private Button cancelButton;
    private MessageDialog confirmDialog;

    @Override
    protected int getContentView() {
        return R.layout.inventory_bill_cancel_fragment;
    }
    @Override
    protected void initView(View contentView) {
        activity=getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    private void findViews(View contentView) {
        //备注
        cancelReasonInput = (EditText) contentView.findViewById(R.id.id_remart_input);
        //操作
        cancelButton = (Button) contentView.findViewById(R.id.id_cancel_button);
    }

    /**
     * 显示作废确认对话框
     */
    private void showCancelConfirmDialog() {
        // Only a zero-length reason is rejected; text made only of spaces passes this check.
        if(TextUtils.isEmpty(cancelReasonInput.getText().toString())){
            ToastUtils.showSampleToast(activity,"请输入备注");
            return;
        }
        confirmDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                // The request is started before the dialog is dismissed. Its progress dialog and
                // result are handled by the task callbacks.
                cancelBill();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setTitleText("温馨提示");
        confirmDialog.setMessage("点击“确定”作废单据，单据将不能被恢复");
        confirmDialog.setConfirmText("确定");
        confirmDialog.show();
    }

    private void init(){
        Intent intent=activity.getIntent();
        // cancelBill reads bill's id, so the launching intent must carry this serializable extra.
        bill = (InAndOutBillDetail)intent.getSerializableExtra("InAndOutBillDetail");
    }

    private void setListener() {
        cancelButton.setOnClickListener(this);
    }

    public void cancelBill() {
        InventoryRequest request = new InventoryRequest();
        request.inventoryInAndOutBillId = bill.inventoryInAndOutBillId;
        request.cancelReason = cancelReasonInput.getText().toString();
        InvalidateInOutBillTask task = new InvalidateInOutBillTask(activity,new TaskListener<ResponseResult<Void>>() {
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
                String msg = activity.getString(R.string.operateFailed);
                // On success the event is posted before finish, so listeners hear of the voided
                // bill while this screen closes. A null result shows the default failure text, and
                // any other failure shows the server's msg.
                if(result!=null){
                    msg=result.msg;
                    if(result.success){
                        isSuccess=true;
                        //发送作废事件
                        EventMessage eventMessage=new EventMessage();
                        eventMessage.setAction("inventory_invalid_bill");
                        EventBus.getDefault().post(eventMessage);
                        activity.finish();
                    }
                }
                if(!isSuccess){
                    ToastUtils.showSampleToast(activity,msg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //作废
            case R.id.id_cancel_button:
                showCancelConfirmDialog();
                break;
            default:
                break;
        }
    }
}
