/*
 * Final step of a purchase inbound: it collects the supplier bill code, logistics details, remark
 * and operator, then stocks goods in with two chained requests once the user confirms.
 * `AddOrEditPurchaseBillTask` first saves the purchase bill, using either a request passed in as
 * an intent extra or one built from a `PurchaseDetail` extra. When that save returns a bill,
 * `InventoryInTask` stocks it in under the returned bill id. The operator defaults to the
 * logged-in user and can be replaced through `setOperator`. A successful stock-in posts three
 * EventBus actions, opens the bill detail screen and finishes the activity.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillRequest;
import com.jalvonex.supercarstore.model.InventoryInRequest;
import com.jalvonex.supercarstore.model.PurchaseBillGoods;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.PurchaseGoods;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import permission.UserSession;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.AddOrEditPurchaseBillTask;
import app.task2.InventoryInTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 采购入库Fragment
 */
public class PurchaseInboundFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = PurchaseInboundFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout employeeLayout;
    private TextView employeeNameText;
    private EditText supplyBillCodeEdit;
    private EditText logisticsCompanyEdit;
    private EditText logisticsBillCodeEdit;
    private EditText remarkEdit;
    private Button submitButton;
    /**
     * Read from the intent in `init`, then overwritten with the server's copy once the bill is
     * saved.
     */
    private PurchaseDetail purchaseDetail;
    /**
     * Comes from the intent when present; otherwise `submitPurchaseBill` builds it from
     * `purchaseDetail` and keeps it, so a repeated submit reuses the built request.
     */
    private InventoryAddPurchaseBillRequest inventoryRequest;
    /**
     * Only passed through to the bill detail screen opened after stock-in.
     */
    private boolean fromInventoryIndex;
    /**
     * Stays null when no session user exists and none was chosen; in that case the stock-in
     * request carries no operator id.
     */
    private Employee operator;

    private void findViews(View v) {
        employeeLayout = (LinearLayout) v.findViewById(R.id.employee_layout);
        employeeNameText = (TextView) v.findViewById(R.id.employee_name_text);
        supplyBillCodeEdit = (EditText) v.findViewById(R.id.supply_bill_code_edit);
        logisticsCompanyEdit = (EditText) v.findViewById(R.id.logistics_company_edit);
        logisticsBillCodeEdit = (EditText) v.findViewById(R.id.logistics_bill_code_edit);
        remarkEdit = (EditText) v.findViewById(R.id.remark_edit);
        submitButton = (Button) v.findViewById(R.id.submit_button);
    }

    private void init() {
        // Missing extras leave the two requests null and the flag false; `submitPurchaseBill`
        // checks for those nulls.
        purchaseDetail = (PurchaseDetail) activity.getIntent().getSerializableExtra("purchaseDetail");
        inventoryRequest = (InventoryAddPurchaseBillRequest) activity.getIntent().getSerializableExtra("InventoryAddPurchaseBillRequest");
        fromInventoryIndex=activity.getIntent().getBooleanExtra("isFromInventoryIndex",false);
        // Runs after `findViews` because it writes the operator's name into `employeeNameText`.
        loadCurrentOperator();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_purchase_inbound;
    }

    @Override
    protected void initView(View v) {
        this.activity = getActivity();
        findViews(v);
        setListener();
        init();
    }

    /**
     * Converts each bill line into a request line, copying ids out of the nested goods, car, store
     * room and location objects. A null or empty line list yields an empty list, never null.
     */
    private List<PurchaseGoods> toPurchaseGoods(PurchaseDetail purchaseDetail) {
        List<PurchaseGoods> purchaseGoods = new ArrayList<PurchaseGoods>();
        if (purchaseDetail.purchaseBillGoods != null && purchaseDetail.purchaseBillGoods.size() > 0) {
            for (PurchaseBillGoods purchaseGood : purchaseDetail.purchaseBillGoods) {
                PurchaseGoods billGoods = new PurchaseGoods();
                // The nested goods object's id wins; the flat `goodsId` is used only when the
                // nested object is null and the flat id is non-empty.
                if (purchaseGood.goods != null) {
                    billGoods.goodsId = purchaseGood.goods.goodsId;
                } else if (!TextUtils.isEmpty(purchaseGood.goodsId)) {
                    billGoods.goodsId = purchaseGood.goodsId;
                }
                billGoods.purchaseBillGoodsId = purchaseGood.purchaseBillGoodsId;
                if (purchaseGood.car != null) {
                    billGoods.carId = purchaseGood.car.carId;
                } else if (purchaseGood.car != null) {
                    billGoods.carId = purchaseGood.car.carId;
                }
                // Price and quantity are copied as they are; store room and location ids are
                // copied only when those objects exist.
                billGoods.price = purchaseGood.price;
                billGoods.num = purchaseGood.num;
                if (purchaseGood.storeRoom != null) {
                    billGoods.storeRoomId = purchaseGood.storeRoom.storeRoomId;
                }
                if (purchaseGood.location != null) {
                    billGoods.locationId = purchaseGood.location.locationId;
                }
                purchaseGoods.add(billGoods);
            }
        }
        return purchaseGoods;
    }

    /**
     * 默认显示当前登录用户为经办员
     */
    private void loadCurrentOperator() {
        // The default operator is filled only when a session user exists; otherwise the name text
        // keeps whatever the layout shows.
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            operator = new Employee();
            operator.userId = userInfo.userId;
            operator.realName = userInfo.realName;
            employeeNameText.setText(operator.realName);
        }
    }

    /**
     * 提交经办入库请求
     */
    private void submitInventoryIn(String billId) {
        String supplyBillCode = supplyBillCodeEdit.getText().toString();
        String logisticsCompany = logisticsCompanyEdit.getText().toString();
        String logisticsBillCode = logisticsBillCodeEdit.getText().toString();
        String remark = remarkEdit.getText().toString();

        InventoryInRequest inventoryInRequest = new InventoryInRequest();
        // A null or empty bill id leaves `purchaseBillId` unset on the request.
        if (!TextUtils.isEmpty(billId)) {
            inventoryInRequest.purchaseBillId = billId;
        }
        if (operator != null) {
            inventoryInRequest.operatorId = operator.userId;
        }
        // The text fields are sent exactly as typed, empty strings included.
        inventoryInRequest.supplyBillCode = supplyBillCode;
        inventoryInRequest.logisticsBillCode = logisticsBillCode;
        inventoryInRequest.logisticsCompany = logisticsCompany;
        inventoryInRequest.remark = remark;

        InventoryInTask task = new InventoryInTask(this.activity, new TaskListener<ResponseResult<PurchaseDetail>>() {
            @Override
            public void onProgressUpdate(String... progresses) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseDetail> result) {
                dismissProgressDialog();
                boolean succeed = false;
                String msg = activity.getString(R.string.fail_to_connect_server);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        succeed = true;

                        // Three separate events are posted, with the actions finish, refresh
                        // inventory manager and update material goods list.
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("finish_action");
                        EventBus.getDefault().post(eventMessage);
                        EventMessage inventoryEventMessage = new EventMessage();
                        inventoryEventMessage.setAction("refresh_inventory_manager_action");
                        EventBus.getDefault().post(inventoryEventMessage);
                        EventMessage goodsEventMessage = new EventMessage();
                        goodsEventMessage.setAction("update_material_goods_list_action");
                        EventBus.getDefault().post(goodsEventMessage);

                        // The detail screen opens only when the server returned a bill, but the
                        // activity finishes either way.
                        if (result.resultObject != null) {
                            String purchaseBillId = result.resultObject.purchaseBillId;
                            ActivityNavigator.openInventoryPurchaseBillDetail(activity, false, purchaseBillId,fromInventoryIndex);
                        }

                        activity.finish();
                    }
                }
                // On failure only a toast is shown, and the form stays open so the user can submit
                // again.
                if (!succeed) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setInventoryInRequest(inventoryInRequest);
        task.execute();
    }

    /**
     * 提交采购入库请求
     */
    private void submitPurchaseBill() {
        // First of the two requests; the stock-in step starts only from this task's success
        // callback.
        AddOrEditPurchaseBillTask task = new AddOrEditPurchaseBillTask(this.activity, new TaskListener<ResponseResult<PurchaseDetail>>() {

            @Override
            public void onProgressUpdate(String... progresses) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseDetail> result) {
                dismissProgressDialog();
                String msg = result.msg;
                boolean succeed = false;
                // Stock-in runs only when the save also returned a bill. A success with no bill
                // posts the refresh event but shows no toast and starts no stock-in.
                if (result.success) {
                    succeed = true;
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setAction("refresh_inventory_manager_action");
                    EventBus.getDefault().post(eventMessage);
                    if (result.resultObject != null) {
                        // The saved bill replaces the intent's copy, and its id is the one used
                        // for stock-in.
                        purchaseDetail = result.resultObject;
                        submitInventoryIn(purchaseDetail.purchaseBillId);
                    }
                }

                if (!succeed) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A request passed in through the intent takes precedence over building one from
        // `purchaseDetail`.
        if (inventoryRequest != null) {
            task.setRequest(inventoryRequest);
        } else if (purchaseDetail != null) {
            inventoryRequest = new InventoryAddPurchaseBillRequest();
            inventoryRequest.purchaseBillId = purchaseDetail.purchaseBillId;
            inventoryRequest.purchaseTime = purchaseDetail.purchaseTime;
            inventoryRequest.purchaseBillGoods = toPurchaseGoods(purchaseDetail);
            inventoryRequest.total = purchaseDetail.total;
            inventoryRequest.paid = purchaseDetail.paid;
            if (purchaseDetail.supplier != null) {
                inventoryRequest.supplierId = purchaseDetail.supplier.supplierId;
            }
            inventoryRequest.remark = purchaseDetail.remark;
            if (purchaseDetail.purchaseTypeOption != null) {
                // The purchase type is sent as the selected option's value.
                inventoryRequest.purchaseType = purchaseDetail.purchaseTypeOption.getValue();
            }
            // The discount text is parsed as a float, so "0.9" becomes 0.9f; text that is not a
            // number makes `Float.valueOf` throw `NumberFormatException`.
            if (!TextUtils.isEmpty(purchaseDetail.discount)) {
                inventoryRequest.discount = Float.valueOf(purchaseDetail.discount);
            }
            if (purchaseDetail.purchaseUser != null) {
                inventoryRequest.purchaseUserId = purchaseDetail.purchaseUser.userId;
            }
            inventoryRequest.shipping = purchaseDetail.shipping;
            task.setRequest(inventoryRequest);
        }
        task.execute();
    }

    private void confirmSubmit() {
        // Confirming starts the save-then-stock-in chain; cancelling does nothing.
        ConfirmDialog<Void> deleteDialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirm(Void... params) {
                submitPurchaseBill();
            }

        });
        deleteDialog.setMessage("信息无误, 确认入库?");
        deleteDialog.show();
    }

    private void setListener() {
        employeeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Called with the employee chosen elsewhere; `operator` must not be null, since its `realName`
     * is read at once.
     */
    public void setOperator(Employee operator) {
        this.operator = operator;
        employeeNameText.setText(operator.realName);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.employee_layout:

                // Opens the user selection list, passing the current operator, which may be null.
                ActivityNavigator.openSelectUserList(activity, this.operator, 6);

                break;
            case R.id.submit_button:

                confirmSubmit();

                break;
        }
    }
}
