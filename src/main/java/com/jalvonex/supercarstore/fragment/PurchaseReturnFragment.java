/*
 * Builds a purchase return bill. The user picks a supplier, an employee and goods from that
 * supplier's inbound stock, adjusts each line's return price and quantity, may apply a discount,
 * and then saves and submits the bill. initView finds the views, wires the click listener and
 * shows or hides submit by permission. It then either loads an existing bill passed in the host
 * activity's intent or starts a new one with the signed-in user. The goods live in goodsList,
 * which the list adapter, refreshTotals and the request builders all read, and total, paid and
 * discount are kept as fields and sent with the bill. Submitting runs two tasks in order:
 * SavePurchaseOutBillTask stores the bill and returns its id, then InventoryOutTask posts the
 * stock-out for that id.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import app.task2.InventoryOutTask;
import app.task2.PurchaseOutDetailTask;
import app.task2.SavePurchaseOutBillTask;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddPurchaseOutBillRequest;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.PurchaseOutBillGoods;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * Views are set up in initView, and the public setters and mergeGoods take in the supplier,
 * employee and goods from outside the fragment.
 */
public class PurchaseReturnFragment extends BaseProgressFragment implements OnClickListener {

    public static final String TAG = PurchaseReturnFragment.class.getSimpleName();

    private Activity activity;
    private ScrollView scrollView;
    private MyListView goodsListView;
    private LinearLayout summaryLayout;
    private TextView goodsCountView, paidView, totalView;
    private ImageView discountView;
    private LinearLayout supplierLayout, creditLayout;
    private TextView supplierNameView, creditView;
    private LinearLayout employeeLayout;
    private TextView employeeNameView;
    private EditText remarkEdit;
    private Button supplierDetailButton;
    private Button submitButton;

    private Employee employee;
    private SupplierDetail supplier;
    /**
     * Discount is in tenths, so 8 means paying 80 percent. refreshTotals applies it only when it
     * is strictly between 0 and 10, so both 0 and 10 mean no discount.
     */
    private float discount = 0;
    /**
     * The bill's lines, shared by the adapter, the totals, validation and request building. Every
     * change to it is followed by notifyDataSetChanged and refreshTotals so the rows and the
     * summary stay in step.
     */
    private ArrayList<GoodsBillDetail> goodsList = new ArrayList<>();
    private ViewHolderAdapter<GoodsBillDetail> goodsAdapter;
    private PaymentDialog discountDialog;
    private PriceCountDialog goodsEditDialog;
    /**
     * Money amounts are kept as decimal strings and combined through MoneyUtils. total is the
     * undiscounted sum of the lines; paid is the amount after discount, or the amount entered in
     * the discount dialog.
     */
    private String total = "0", paid = "0";
    /**
     * Read by submitPurchaseOut. It stays unset if the save response has no result object, and
     * then the stock-out request is sent without an id.
     */
    private String purchaseOutBillId;    // 暂存后返回的单据Id
    /**
     * Non-null only when editing. It is set from the intent and then replaced by the server copy;
     * buildAddRequest takes the bill id from it and saveBill hands it to the save task.
     */
    private PurchaseOutDetail purchaseOutDetail;    // 单据详情

    /**
     * Validates, then saves the bill on a task. With isDraft true, which is the path confirmReturn
     * takes, a successful save records the returned id and chains into submitPurchaseOut, leaving
     * the progress dialog up for that task to close. With isDraft false, success shows a toast,
     * posts refresh and finish events, opens the saved bill's detail and finishes the activity.
     * Any failure closes the dialog and shows the server message.
     */
    public void saveBill(final boolean isDraft) {
        if (!validateBill()) return;
        SavePurchaseOutBillTask task = new SavePurchaseOutBillTask(activity, new TaskCallback<ResponseResult<PurchaseOutDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
                // Only the unchained path closes the dialog here; the chained path keeps it
                // showing until the stock-out task finishes.
                if (!isDraft) dismissProgressDialog();
                boolean submitSuccess = false;
                String msg = result.msg;
                if (result.success) {
                    submitSuccess = true;
                    if (isDraft) {
                        // 暂存后，获取billId，附加到提交任务
                        if (result.resultObject != null)
                            purchaseOutBillId = result.resultObject.purchaseOutBillId;
                        // 提交单据
                        submitPurchaseOut();
                    } else {
                        Toast.makeText(activity, "暂存成功", Toast.LENGTH_SHORT).show();
                        EventMessage message = new EventMessage();
                        message.setAction("refresh_inventory_manager_action");
                        EventBus.getDefault().post(message);
                        EventMessage finishEvent = new EventMessage();
                        finishEvent.setAction("finish_action");
                        EventBus.getDefault().post(finishEvent);
                        // The navigation below reads the field, so without a result object it
                        // opens whatever id is already stored there.
                        if (result.resultObject != null)
                            purchaseOutBillId = result.resultObject.purchaseOutBillId;
                        ActivityNavigator.toPurchaseOutBillDetail(activity, false, purchaseOutBillId);
                        activity.finish();
                    }
                }
                if (!submitSuccess) {
                    dismissProgressDialog();
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        // The request is built from the current field values at the moment the save starts.
        task.setRequest(buildAddRequest());
        task.setDetail(purchaseOutDetail);
        task.execute();
    }

    /**
     * 提交单据
     */
    private void submitPurchaseOut() {
        // Runs only after a successful save and owns closing the progress dialog that saveBill
        // opened. On success it notifies listeners to refresh, opens the bill detail with the id
        // from this response (an empty string if there is none) and finishes the activity.
        InventoryRequest request = new InventoryRequest();
        if (!TextUtils.isEmpty(purchaseOutBillId))
            request.purchaseOutBillId = purchaseOutBillId;
        InventoryOutTask task = new InventoryOutTask(activity, new TaskCallback<ResponseResult<PurchaseOutDetail>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
                dismissProgressDialog();
                boolean submitSuccess = false;
                String msg = result.msg;
                if (result.success) {
                    submitSuccess = true;
                    EventMessage message = new EventMessage();
                    message.setAction("refresh_inventory_manager_action");
                    EventBus.getDefault().post(message);
                    String sPurchaseOutBillId = "";
                    if (result.resultObject != null)
                        sPurchaseOutBillId = result.resultObject.purchaseOutBillId;
                    ActivityNavigator.toPurchaseOutBillDetail(activity, false, sPurchaseOutBillId);
                    activity.finish();
                }
                if (!submitSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Requires a non-null employee and the views already found by initView.
     */
    public void setEmployee(Employee employee) {
        this.employee = employee;
        employeeNameView.setText(employee.realName);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_purchase_return;
    }

    /**
     * Choosing a supplier with a different id clears the goods, because the goods picker in
     * onClick is opened with the supplier's id. The first selection, or reselecting the same
     * supplier, keeps the goods. The credit row is made visible only on this path.
     */
    public void setSupplier(SupplierDetail supplier) {
        if (this.supplier != null && !supplier.supplierId.equals(this.supplier.supplierId)) {
            // 清空商品列表
            goodsList.clear();
            if (goodsAdapter != null)
                goodsAdapter.notifyDataSetChanged();
            refreshTotals();
        }
        this.supplier = supplier;
        supplierNameView.setText(supplier.supplierName);
        creditLayout.setVisibility(View.VISIBLE);
        creditView.setText(supplier.credit);
    }

    /**
     * Adds goods chosen elsewhere, keyed by inventoryInDetailId, and turns an empty price into
     * "0". If the list is empty, every entry is appended and the adapter is created. Otherwise, a
     * line whose inventoryInDetailId is already present gets the incoming quantity added and its
     * price replaced, and the remaining entries are appended. For example, an existing num 2 plus
     * an incoming num 3 at price "15" becomes num 5 at 15.
     */
    public void mergeGoods(Map<String, GoodsBillDetail> goodsMap) {
        if (goodsList == null || goodsList.size() <= 0) {
            Iterator iterator = goodsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GoodsBillDetail> entry = (Map.Entry<String, GoodsBillDetail>) iterator.next();
                GoodsBillDetail detail = entry.getValue();
                // The price is read back through the map by the entry's own inventoryInDetailId,
                // so each key is expected to equal that id.
                if (!TextUtils.isEmpty(goodsMap.get(detail.inventoryInDetailId).price)) {
                    detail.price = goodsMap.get(detail.inventoryInDetailId).price;
                } else {
                    detail.price = "0";
                }
                goodsList.add(detail);
            }

            bindGoodsList();
        } else {
            for (int i = 0; i < goodsList.size(); i++) {
                GoodsBillDetail detail = goodsList.get(i);
                if (goodsMap.containsKey(detail.inventoryInDetailId)) {
                    goodsList.get(i).num = detail.num + goodsMap.get(detail.inventoryInDetailId).num;
                    if (!TextUtils.isEmpty(goodsMap.get(detail.inventoryInDetailId).price)) {
                        goodsList.get(i).price = goodsMap.get(detail.inventoryInDetailId).price;
                    } else {
                        goodsList.get(i).price = "0";
                    }
                    // Removing matched entries makes the append pass below add only new lines; the
                    // caller's map is changed as a result.
                    goodsMap.remove(detail.inventoryInDetailId);
                }
            }
            Iterator iterator = goodsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GoodsBillDetail> entry = (Map.Entry<String, GoodsBillDetail>) iterator.next();
                GoodsBillDetail detail = entry.getValue();
                if (!TextUtils.isEmpty(goodsMap.get(detail.inventoryInDetailId).price)) {
                    detail.price = goodsMap.get(detail.inventoryInDetailId).price;
                } else {
                    detail.price = "0";
                }
                goodsList.add(detail);
            }

            // This branch relies on the adapter built when the list was first filled.
            goodsAdapter.notifyDataSetChanged();
        }
        refreshTotals();
    }

    @Override
    protected void initView(View v) {
        // Order matters: the views must be found before the listeners, the permission check and
        // init touch them.
        activity = getActivity();
        findViews(v);
        setListener();
        checkSubmitPermission();
        init();
    }

    /**
     * 权限控制——提交
     */
    private void checkSubmitPermission() {
        // Submit is visible only when the session's ACL set holds the code checked here; otherwise
        // the bill cannot be submitted from this screen.
        Set<String> stringSet = UserSession.getAclSet();
        if (stringSet.contains("73"))
            submitButton.setVisibility(View.VISIBLE);
        else
            submitButton.setVisibility(View.GONE);
    }

    private void init() {
        // A serialized detail in the host activity's intent means an existing bill is being
        // edited. Only its id is used for the request, and the full bill is fetched again.
        purchaseOutDetail = (PurchaseOutDetail) activity.getIntent().getSerializableExtra("purchaseOutDetail");
        if (purchaseOutDetail != null) {
            loadPurchaseOutDetail();
        } else {
            loadCurrentEmployee();
        }
        // The strike-through marks total as the original price shown beside the discounted paid
        // amount; refreshTotals hides it when the two match.
        totalView.getPaint().setFlags(totalView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Defaults the employee to the signed-in user, copying only userId and realName. With no
     * session user, the employee field is left as it was.
     */
    private void loadCurrentEmployee() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            employee = new Employee();
            employee.userId = userInfo.userId;
            employee.realName = userInfo.realName;
            employeeNameView.setText(employee.realName);
        }
    }

    /**
     * Builds a new adapter over goodsList each time it is called. Rows bind straight from the list
     * items, and each row's delete and edit buttons capture that row's item.
     */
    private void bindGoodsList() {
        goodsAdapter = new ViewHolderAdapter<GoodsBillDetail>(activity, goodsList,
                R.layout.list_item_purchase_return_goods) {
            @Override
            public void convert(ViewHolder helper, final GoodsBillDetail item, int position) {
                LinearLayout imageLayout = (LinearLayout) helper.findView(R.id.item_layout);
                RemoteImageView thumbnailView = (RemoteImageView) helper.findView(R.id.image_thumbnail);
                ImageView thumbnailView2 = (ImageView) helper.findView(R.id.image_thumbnail2);
                ImageView cloudIconView = (ImageView) helper.findView(R.id.image_cloud_goods);
                TextView nameView = (TextView) helper.findView(R.id.goods_name);
                TextView codeView = (TextView) helper.findView(R.id.goods_code);
                TextView billCodeView = (TextView) helper.findView(R.id.bill_code);
                final TextView priceView = (TextView) helper.findView(R.id.price);
                final TextView numView = (TextView) helper.findView(R.id.num);
                final ImageView deleteView = (ImageView) helper.findView(R.id.image_delete);
                TextView storeView = (TextView) helper.findView(R.id.store_name);
                final ImageView editView = (ImageView) helper.findView(R.id.image_discount);

                // 商品图片
                if (item.thumbnail != null) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailView2.setVisibility(View.GONE);
                    thumbnailView.showResource(R.drawable.ic_goods_placeholder);
                    thumbnailView.loadUrl(item.thumbnail);
                } else {
                    thumbnailView2.setVisibility(View.VISIBLE);
                    thumbnailView.setVisibility(View.GONE);
                    thumbnailView.setImageResource(R.drawable.ic_goods_placeholder);
                }
                // 名称和条码
                if (!TextUtils.isEmpty(item.goodsName)
                        && item.goodsName.contains("</font>")) {
                    SpannableString string = HtmlTextUtils.highlightRedText(item.goodsName);
                    if (string != null)
                        nameView.setText(string);
                } else
                    nameView.setText(item.goodsName);
                if (!TextUtils.isEmpty(item.goodsCode)
                        && item.goodsCode.contains("</font>")) {
                    SpannableString string = HtmlTextUtils.highlightRedText(item.goodsCode);
                    if (string != null)
                        codeView.setText(string);
                } else
                    codeView.setText(item.goodsCode);
                // 是否为云商品
                if (TextUtils.isEmpty(item.cloudTagId) && TextUtils.isEmpty(item.cloudGoodsId)) {
                    cloudIconView.setVisibility(View.GONE);
                } else {
                    cloudIconView.setVisibility(View.VISIBLE);
                }
                // 入库单号
                billCodeView.setText(item.inventoryInBillCode);
                // 单价
                priceView.setText(item.price);
                // 数量
                numView.setText(MoneyUtils.formatFloat(item.num));
                // 删除
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by goodsId, so every line of that goods is removed, not only
                        // this row's inbound detail.
                        confirmDeleteGoods(item.goodsId, item.goodsName);
                    }
                });
                // 仓库和库位
                StringBuffer buffer = new StringBuffer();
                // Shows "room-location"; the hyphen and the location appear only when a location
                // name is present.
                if (item.storeRoom != null) {
                    buffer.append(item.storeRoom.storeRoomName);
                } else {
                    buffer.append("");
                }
                if (item.location != null && !TextUtils.isEmpty(item.location.locationName)) {
                    buffer.append("-");
                    buffer.append(item.location.locationName);
                } else {
                    buffer.append("");
                }
                storeView.setText(buffer.toString());
                // 编辑
                editView.setVisibility(View.VISIBLE);
                editView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the row's views so the dialog starts from the values shown; the
                        // edit then matches lines by inventoryInDetailId.
                        editGoods(item.inventoryInDetailId, priceView, numView);
                    }
                });
            }
        };
        // The list itself is disabled; row actions go through the delete and edit buttons set in
        // convert.
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setEnabled(false);
    }

    /**
     * Opens the price and quantity dialog seeded from the row's text. On confirm, every line with
     * the same inventoryInDetailId gets the new price and num, then the list and the totals
     * refresh.
     */
    private void editGoods(final String inventoryInDetailId, TextView priceView, TextView numView) {
        // 传入退货价
        String price = priceView.getText().toString();
        // 传入退货数量
        float num = Float.parseFloat(numView.getText().toString());
        goodsEditDialog = new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {
            @Override
            public void onConfirm(String price, float num) {
                // 修改列表数据
                for (int i = 0; i < goodsList.size(); i++) {
                    GoodsBillDetail detail = goodsList.get(i);
                    if (inventoryInDetailId.equals(detail.inventoryInDetailId)) {
                        goodsList.get(i).num = num;
                        goodsList.get(i).price = price;
                    }
                }
                goodsAdapter.notifyDataSetChanged();
                refreshTotals();
                goodsEditDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                goodsEditDialog.dismiss();
            }
        });
        goodsEditDialog.setBasicInfo(price, num);
        goodsEditDialog.show();
    }

    /**
     * Asks before deleting. The highlighted name is joined into the message by string
     * concatenation, so only its text appears, not its styling.
     */
    private void confirmDeleteGoods(final String goodsId, String goodsName) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                removeGoodsById(goodsId);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        if (!TextUtils.isEmpty(goodsName)
                && goodsName.contains("</font>")) {
            SpannableString string = HtmlTextUtils.highlightRedText(goodsName);
            if (string != null) {
                dialog.setMessage("确认删除" + string + "?");
            }
        } else {
            dialog.setMessage("确认删除" + goodsName + "?");
        }
        dialog.show();
    }

    /**
     * Removes every line whose goodsId equals id, then refreshes the list and the totals. An id
     * that matches nothing still triggers the refresh.
     */
    private void removeGoodsById(String id) {
        for (int i = 0; i < goodsList.size(); i++) {
            GoodsBillDetail detail = goodsList.get(i);
            if (id.equals(detail.goodsId)) {
                goodsList.remove(detail);
                // 删除后下一项前移到当前下标
                i--;
            }
        }
        goodsAdapter.notifyDataSetChanged();
        refreshTotals();
    }

    /**
     * Recomputes the count, total and paid from goodsList, with each line adding price times num
     * and lines with a null price skipped. For example, lines of 12.5 x 2 and 10 x 1 give a total
     * of 35. With discount 8 that total is multiplied by 0.8, giving paid 28 and showing the
     * struck-through total. With discount 0, paid equals total and the total view is hidden. An
     * empty list only hides the summary and leaves total and paid unchanged.
     */
    private void refreshTotals() {
        String tempTotal = "0";
        float goodsCount = 0;
        if (goodsList != null && goodsList.size() > 0) {
            summaryLayout.setVisibility(View.VISIBLE);
            for (GoodsBillDetail detail : goodsList) {
                goodsCount += detail.num;
                if (detail.price != null)
                    tempTotal = MoneyUtils.add2(tempTotal, MoneyUtils.multiply2(detail.price, detail.num + ""));
            }
            goodsCountView.setText("共" + MoneyUtils.formatFloat(goodsCount) + "件");
            this.total = tempTotal;
            totalView.setText("¥" + this.total);
            if (this.discount > 0 && this.discount < 10) {
                tempTotal = MoneyUtils.multiply2(tempTotal, 0.1 * this.discount + "");
            }
            // With no discount, tempTotal is still the same string as total, so the struck-through
            // price is hidden.
            if (this.total.equals(tempTotal)) {
                totalView.setVisibility(View.GONE);
            } else {
                totalView.setVisibility(View.VISIBLE);
            }
            // Replaces any paid amount typed in the discount dialog with the value computed from
            // the discount.
            paid = tempTotal;
            paidView.setText(paid);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every clickable view here routes to onClick below.
     */
    private void setListener() {
        supplierLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        employeeLayout.setOnClickListener(this);
        supplierDetailButton.setOnClickListener(this);
        discountView.setOnClickListener(this);
        goodsListView.setEnabled(false);
    }

    private void findViews(View v) {
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        goodsListView = (MyListView) v.findViewById(R.id.listview_goods_for_sell);
        summaryLayout = (LinearLayout) v.findViewById(R.id.layout_summary);
        goodsCountView = (TextView) v.findViewById(R.id.sum_goods_count);
        totalView = (TextView) v.findViewById(R.id.text_total);
        paidView = (TextView) v.findViewById(R.id.paid);
        discountView = (ImageView) v.findViewById(R.id.image_discount);
        supplierLayout = (LinearLayout) v.findViewById(R.id.layout_supplier);
        supplierNameView = (TextView) v.findViewById(R.id.supplier_name);
        creditLayout = (LinearLayout) v.findViewById(R.id.layout_credit);
        creditView = (TextView) v.findViewById(R.id.credit);
        employeeLayout = (LinearLayout) v.findViewById(R.id.layout_employee_name);
        employeeNameView = (TextView) v.findViewById(R.id.employee_name);
        remarkEdit = (EditText) v.findViewById(R.id.edit_remark);
        supplierDetailButton = (Button) v.findViewById(R.id.button_supplier_detail);
        submitButton = (Button)v.findViewById(R.id.button_submit);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id. The goods picker needs a supplier first, because it is opened
        // with the supplier's id.
        switch (v.getId()) {
            case R.id.layout_supplier:
                ActivityNavigator.toSelectSupplier(activity, false);
                break;
            case R.id.button_supplier_detail:
                if (supplier != null)
                    ActivityNavigator.openInventorySelectGoodsList(activity, supplier.supplierId, true, false);
                else
                    ToastUtils.showSampleToast(activity, "请选择供应商");
                break;
            case R.id.layout_employee_name:
                ActivityNavigator.toSelectEmployee(activity, employee, 6);
                break;
            case R.id.button_submit:
                confirmReturn();
                break;
            case R.id.image_discount:
                showDiscountDialog();
                break;
            case R.id.search:
                ActivityNavigator.toSelectSupplier(activity, false);
                break;
        }
    }

    /**
     * Validation runs before the dialog, so a bill missing goods or a supplier never reaches
     * confirmation. Confirming runs saveBill(true), which saves and then submits.
     */
    private void confirmReturn() {
        if (!validateBill()) return;
        ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                saveBill(true);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        dialog.setMessage("信息无误，确认退货出库？");
        dialog.show();
    }


    /**
     * Seeds the dialog with the current discount, total and paid. On confirm, the returned
     * discount and paid are stored as given without a recompute, so paid can differ from
     * refreshTotals' result until the goods change.
     */
    private void showDiscountDialog() {
        discountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentListener() {
            @Override
            public void onConfirm(float discount, String paid) {
                PurchaseReturnFragment.this.discount = discount;
                PurchaseReturnFragment.this.paid = paid;
                if (total.equals(paid)) {
                    totalView.setVisibility(View.GONE);
                } else {
                    totalView.setVisibility(View.VISIBLE);
                }
                paidView.setText(paid);
                discountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }
        });
        discountDialog.fillData(discount, total, paid);
        discountDialog.show();
    }

    /**
     * 提交前验证单据
     */
    private boolean validateBill() {
        if (goodsList == null || goodsList.size() == 0) {
            ToastUtils.showSampleToast(activity, "请添加商品");
            return false;
        }
        if (supplier == null) {
            ToastUtils.showSampleToast(activity, "请选择供应商");
            return false;
        }
        return true;
    }

    /**
     * Maps the fields into the save request and requires validateBill to have passed, because it
     * reads supplier.supplierId. The bill id is set only when a loaded bill is being edited, and
     * the employee id only when an employee is set.
     */
    private AddPurchaseOutBillRequest buildAddRequest() {
        AddPurchaseOutBillRequest request = new AddPurchaseOutBillRequest();
        if (purchaseOutDetail != null) {
            request.purchaseOutBillId = purchaseOutDetail.purchaseOutBillId;
        }
        request.purchaseOutBillGoods = buildGoodsBillGoods();
        request.total = total;
        request.paid = paid;
        request.supplierId = supplier.supplierId;
        request.remark = remarkEdit.getText().toString();
        request.discount = discount;
        if (employee != null)
            request.purchaseOutUserId = employee.userId;

        return request;
    }

    /**
     * Turns each line into a return line, carrying price and num as returnPrice and returnNum and
     * keeping its goodsId and inventoryInDetailId.
     */
    private List<PurchaseOutBillGoods> buildGoodsBillGoods() {
        List<PurchaseOutBillGoods> list = new ArrayList<>();
        for (GoodsBillDetail detail : goodsList) {
            PurchaseOutBillGoods inGoods = new PurchaseOutBillGoods();
            inGoods.goodsId = detail.goodsId;
            inGoods.returnPrice = detail.price;
            inGoods.inventoryInDetailId = detail.inventoryInDetailId;
            inGoods.returnNum = detail.num;
            list.add(inGoods);
        }
        return list;
    }

    /**
     * Fetches the full bill for editing. The form is hidden while loading and stays hidden on
     * failure, with a null result showing the generic request-failed text. On success the form is
     * shown and, if a bill came back, the field is replaced with it and the form is filled.
     */
    private void loadPurchaseOutDetail() {
        InventoryRequest request = new InventoryRequest();
        if (purchaseOutDetail != null)
            request.purchaseOutBillId = purchaseOutDetail.purchaseOutBillId;
        PurchaseOutDetailTask task = new PurchaseOutDetailTask(activity, new TaskCallback<ResponseResult<PurchaseOutDetail>>() {
            @Override
            public void onPreExecute() {
                scrollView.setVisibility(View.GONE);
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.request_failed);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        scrollView.setVisibility(View.VISIBLE);
                        if (result.resultObject != null) {
                            purchaseOutDetail = result.resultObject;
                            fillFromDetail(purchaseOutDetail);
                        }
                    }
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, msg);
                    scrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Fills the form from a loaded bill. The employee comes from the bill or falls back to the
     * signed-in user. The supplier is assigned directly rather than through setSupplier, so the
     * goods are not cleared and the credit row is not shown. The lines are appended to goodsList,
     * then the adapter is built and the summary shown.
     */
    private void fillFromDetail(PurchaseOutDetail detail) {
        if (detail.purchaseOutUser != null) {
            // Reads the field, which the caller has just set to this same detail.
            employee = purchaseOutDetail.purchaseOutUser;
            employeeNameView.setText(employee.realName);
        } else {
            loadCurrentEmployee();
        }
        if (detail.supplier != null) {
            supplier = detail.supplier;
            supplierNameView.setText(supplier.supplierName);
        }
        if (!TextUtils.isEmpty(detail.remark))
            remarkEdit.setText(detail.remark);
        if (detail.purchaseOutBillGoods != null && detail.purchaseOutBillGoods.size() > 0) {
            for (PurchaseOutBillGoods in : detail.purchaseOutBillGoods) {
                GoodsBillDetail item = new GoodsBillDetail();
                if (in.goods != null) {
                    item.goodsName = in.goods.goodsName;
                    item.goodsId = in.goods.goodsId;
                    item.cloudGoodsId = in.goods.cloudGoodsId;
                    item.cloudTagId = in.goods.cloudTagId;
                    item.thumbnail = in.goods.thumbnail;
                    item.goodsCode = in.goods.goodsCode;
                }
                item.storeRoom = in.storeRoom;
                item.location = in.location;
                item.price = in.returnPrice;
                item.num = in.returnNum;
                item.inventoryInDetailId = in.inventoryInDetailId;
                item.inventoryInBillCode = in.inventoryInBillCode;
                goodsList.add(item);
            }
        }
        bindGoodsList();
        showDetailSummary(detail);
    }

    /**
     * Shows the total and paid saved on the server instead of recomputing them, keeping the
     * amounts as they were saved. The goods count comes from the lines, and the struck-through
     * total is hidden when total and paid match.
     */
    private void showDetailSummary(PurchaseOutDetail detail) {
        if (!TextUtils.isEmpty(detail.total)) {
            total = detail.total;
            totalView.setText("¥" + detail.total);
        }
        if (!TextUtils.isEmpty(detail.paid)) {
            paid = detail.paid;
            paidView.setText(paid);
        }
        if (goodsList != null && goodsList.size() > 0) {
            summaryLayout.setVisibility(View.VISIBLE);
            String tempTotal = "0";
            float goodsCount = 0;
            for (GoodsBillDetail detail1 : goodsList) {
                goodsCount += detail1.num;
                if (detail1.price != null)
                    tempTotal = MoneyUtils.add2(tempTotal,
                            MoneyUtils.multiply2(detail1.price, detail1.num + ""));
            }
            goodsCountView.setText("共" + MoneyUtils.formatFloat(goodsCount) + "件");
            if (total.equals(paid)) {
                totalView.setVisibility(View.GONE);
            } else {
                totalView.setVisibility(View.VISIBLE);
            }
        } else {
            summaryLayout.setVisibility(View.GONE);
        }
    }
}
