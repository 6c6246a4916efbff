/*
 * Sends a purchase to stock and issues it to a picking user in a single request. init takes a
 * pending purchase request from the host activity's intent and defaults the stock-in user to the
 * locally stored login. setInventoryUser and setPickingUser record employees chosen on the
 * user-selection screens that onClick opens. Submitting requires a picking user and a confirmation
 * dialog. submitRequest then copies the purchase fields into a sub-request, adds the users and the
 * logistics inputs, and runs PurchaseAndPickingTask. On success it posts three EventBus actions,
 * opens the created bill's detail and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.PurchaseAndPickingTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryPurchaseAndPickingRequest;
import com.jalvonex.supercarstore.model.InventoryPurchaseAndPickingSubRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import permission.LocalStore;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * 采购入库 - 领料出库
 */
public class InventoryPickingFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = InventoryPickingFragment.class.getSimpleName();
    private android.app.Activity activity;
    private TextView inventoryUserNameText;
    private LinearLayout inventoryUserLayout;
    private LinearLayout pickingUserLayout;
    private TextView pickingUserNameText;
    private EditText supplyBillCodeInput;
    private EditText logisticsCompanyInput;
    private EditText logisticsBillCodeInput;
    private EditText remarkInput;
    private Button submitButton;
    /**
     * Starts as null. onClick refuses to submit until it has been set.
     */
    private Employee pickingUser;
    /**
     * Defaults to the logged-in user. It stays null when no user info is stored, and the request
     * then leaves inventoryInUserId unset.
     */
    private Employee inventoryUser;
    /**
     * Purchase details from the caller's intent. When it is null, only the fields on this screen
     * are sent.
     */
    private InventoryPurchaseAndPickingRequest pendingRequest;

    private void loadCurrentUser(){
        // Only the id and real name are copied from the stored login into a new Employee.
        UserInfo userInfo = LocalStore.getUserInfo();
        if(userInfo != null){
            inventoryUser = new Employee();
            inventoryUser.userId = userInfo.userId;
            inventoryUser.realName = userInfo.realName;

            inventoryUserNameText.setText(inventoryUser.realName);
        }
    }
    private void findViews(View contentView) {
        inventoryUserLayout = (LinearLayout)contentView.findViewById(R.id.ll_inventory_user_layout);
        inventoryUserNameText = (TextView)contentView.findViewById(R.id.tv_inventory_user_name);

        pickingUserLayout = (LinearLayout)contentView.findViewById(R.id.ll_picking_user_layout);
        pickingUserNameText = (TextView)contentView.findViewById(R.id.tv_picking_user_name);

        supplyBillCodeInput = (EditText)contentView.findViewById(R.id.et_supply_bill_code);
        logisticsCompanyInput = (EditText)contentView.findViewById(R.id.et_logistics_company);
        logisticsBillCodeInput = (EditText)contentView.findViewById(R.id.et_logistics_bill_code);

        remarkInput = (EditText)contentView.findViewById(R.id.et_purchase_remark);
        submitButton = (Button)contentView.findViewById(R.id.bt_submit);
    }

    private void setListener() {
        inventoryUserLayout.setOnClickListener(this);
        pickingUserLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void init() {
        pendingRequest = (InventoryPurchaseAndPickingRequest)activity.getIntent().getSerializableExtra("InventoryPurchaseAndPickingRequest");
        loadCurrentUser();
    }

    /**
     * Clears the current choice, then falls back to the logged-in user through loadCurrentUser.
     */
    public void resetInventoryUser(){
        inventoryUser = null;
        inventoryUserNameText.setText("");
        loadCurrentUser();
    }

    public void setInventoryUser(Employee employee){
        inventoryUser = employee;
        inventoryUserNameText.setText(inventoryUser.realName);
    }

    public void setPickingUser(Employee employee){
        pickingUser = employee;
        pickingUserNameText.setText(pickingUser.realName);
    }

    private void confirmSubmit(){
        // Submission runs only from the dialog's confirm callback. Cancelling leaves the form
        // unchanged.
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>(){
            @Override
            public void onConfirm(Void... voids) {
                submitRequest();
            }

            @Override
            public void onCancelClick() {

            }
        }, new Void[0]);
        dialog.setMessage("信息无误，确认入库并领料出库？");
        dialog.show();
    }

    private void submitRequest() {
        InventoryPurchaseAndPickingSubRequest request = new InventoryPurchaseAndPickingSubRequest();
        // The two request types are separate classes, so each purchase field is copied one by one
        // into the sub-request.
        if(pendingRequest != null){
            request.purchaseBillGoods = pendingRequest.purchaseBillGoods;
            request.purchaseUserId = pendingRequest.purchaseUserId;
            request.discount = pendingRequest.discount;
            request.paid = pendingRequest.paid;
            request.total = pendingRequest.total;
            request.purchaseTime = pendingRequest.purchaseTime;
            request.remark = pendingRequest.remark;
            request.shipping = pendingRequest.shipping;
            request.supplierId = pendingRequest.supplierId;
        }

        if(inventoryUser != null){
            request.inventoryInUserId = inventoryUser.userId;
        }

        // This screen always sends purchaseType as "0".
        request.purchaseType = "0";
        // pickingUser is non-null here, because onClick reaches confirmSubmit only after checking
        // it.
        request.pickingUserId = pickingUser.userId;
        request.logisticsBillCode =  logisticsBillCodeInput.getText().toString();
        request.logisticsCompany = logisticsCompanyInput.getText().toString();
        request.supplyBillCode = supplyBillCodeInput.getText().toString();
        request.purchaseAndPickingRemark = remarkInput.getText().toString();

        PurchaseAndPickingTask task = new PurchaseAndPickingTask(activity, new TaskListener<ResponseResult<PurchaseDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... aProgress) {
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseDetail> result) {
                // Dismissing first closes the progress dialog on both success and failure.
                dismissProgressDialog();
                // The server message is kept for the failure toast below.
                String msg = result.msg;
                boolean isSuccess = false;
                if (result.success) {
                    isSuccess = true;
                    // Posts three actions by name: refresh the inventory manager, finish, and
                    // update the material goods list. A receiver reacts only if it checks the
                    // exact same action string.
                    EventMessage refreshInventoryManagerMessage = new EventMessage();
                    refreshInventoryManagerMessage.setAction("refresh_inventory_manager_action");
                    EventBus.getDefault().post(refreshInventoryManagerMessage);

                    EventMessage finishMessage = new EventMessage();
                    finishMessage.setAction("finish_action");
                    EventBus.getDefault().post(finishMessage);

                    EventMessage updateMessage = new EventMessage();
                    updateMessage.setAction("update_material_goods_list_action");
                    EventBus.getDefault().post(updateMessage);

                    if(result.resultObject != null){
                        // The detail screen opens only when the response carries the created bill.
                        // The activity finishes whether or not it opens.
                        ActivityNavigator.openInventoryPurchaseBillDetail(activity,false,result.resultObject.purchaseBillId,false);
                    }
                    activity.finish();
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request has to be set before execute so the task sends it.
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();

        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_inventory_picking_layout2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_inventory_user_layout:
                ActivityNavigator.openSelectUserList(activity,inventoryUser,7);
                break;
            case R.id.ll_picking_user_layout:
                ActivityNavigator.openSelectUserList(activity,pickingUser,2);
                break;
            case R.id.bt_submit:
                // Only the picking user is required. A null stock-in user just leaves
                // inventoryInUserId out of the request.
                if(pickingUser == null){
                    ToastUtils.showSampleToast(activity,"请选择领料员");
                }else{
                    confirmSubmit();
                }
                break;
            default:
                break;
        }
    }
}
