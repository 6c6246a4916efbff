/*
 * Collects a written reason to void or revoke a stocktaking bill. init reads the operation type
 * and the bill ID from the host activity's Intent. The confirm button opens a dialog, and
 * confirming it calls submitReason, which rejects a blank reason and sends the bill ID and reason
 * to the endpoint picked by type. On success it posts a refresh event, opens the bill detail and
 * finishes the activity. The type string drives the hint, the dialog text and the endpoint.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.task2.CommonStockTakingBillOperateTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonStockTakingBillOperateRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

public class StockTakingReasonFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = StockTakingReasonFragment.class.getSimpleName();
    private Activity mActivity;
    private EditText mEtInput;
    private Button mBtConfirm;
    /**
     * 0表示作废，1表示撤销
     */
    private String type;
    /**
     * Bill ID from the Intent extra of the same name; sent in the request and used again to open
     * the detail screen after success.
     */
    private String inventoryStocktakingBillId;

    @Override
    protected int getContentView() {
        return R.layout.stock_taking_reason_fragment;
    }

    @Override
    protected void initView(View contentView) {
        mActivity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    private void findViews(View v) {
        mEtInput = v.findViewById(R.id.et_input);
        mBtConfirm = v.findViewById(R.id.bt_confirm);
    }

    private void setListener() {
        mBtConfirm.setOnClickListener(this);
    }

    private void init() {
        // Both extras come from the activity that hosts this fragment; a type other than "0" or
        // "1" leaves the layout's own hint in place.
        type = mActivity.getIntent().getStringExtra("type");
        inventoryStocktakingBillId = mActivity.getIntent().getStringExtra("inventoryStocktakingBillId");
        if ("0".equals(type)) {
            mEtInput.setHint("作废原因（必填）");
        } else if ("1".equals(type)) {
            mEtInput.setHint("撤销原因（必填）");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                showConfirmDialog();
                break;
        }
    }

    public void showConfirmDialog() {
        // A fresh dialog is built on every click, so the isShowing check below applies only to
        // that new instance. Cancelling does nothing and keeps the typed reason.
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<>(mActivity, new ConfirmDialog.ConfirmListener<Void>() {
                    @Override
                    public void onConfirm(Void... option) {
                        submitReason();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }, new Void[0]
        );
        String msg = "";
        if ("0".equals(type)) {
            msg = "点击“确定”作废单据，单据将不能被恢复";
        } else if ("1".equals(type)) {
            msg = "点击“确定”撤销盘点，将作废本单据关联的出库记录、入库记录";
        }
        confirmDialog.setMessage(msg);
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void submitReason() {
        // Validation runs only after the user confirms; trimming makes a reason of only spaces
        // count as empty, e.g. "   " becomes "" and no request is sent.
        String invalidReason = mEtInput.getText().toString().trim();
        if (TextUtils.isEmpty(invalidReason)) {
            String hint = "";
            if ("0".equals(type)) {
                hint = "请输入作废原因";
            } else if ("1".equals(type) || "2".equals(type)) {
                hint = "请输入撤销原因";
            }
            ToastUtils.showSampleToast(mActivity, hint);
            return;
        }
        CommonStockTakingBillOperateRequest request = new CommonStockTakingBillOperateRequest();
        request.inventoryStocktakingBillId = inventoryStocktakingBillId;
        request.invalidReason = invalidReason;
        CommonStockTakingBillOperateTask task = new CommonStockTakingBillOperateTask(mActivity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                String msg = mActivity.getString(R.string.data_error);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // The refresh event is posted before the detail screen opens and this
                        // activity finishes, so any subscriber for refresh_stock_taking_bill
                        // receives it on the same success path.
                        EventMessage em = new EventMessage();
                        em.setAction("refresh_stock_taking_bill");
                        EventBus.getDefault().post(em);
                        ActivityNavigator.openStockTakingBillDetail(mActivity, inventoryStocktakingBillId);
                        mActivity.finish();
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(mActivity, msg);
                }
            }
        });
        // Endpoint by type: "0" goes to the invalid path and "1" to the revoke path; the request
        // body is the same in both cases.
        if ("0".equals(type)) {
            task.setUrl("/stocktakingBill/invalid");
        } else if ("1".equals(type)) {
            task.setUrl("/stocktakingBill/revoke");
        }
        task.setRequest(request);

        task.execute();
    }
}
