/*
 * Builds a stock-in screen from the waiting purchase bills chosen earlier and passed in the host
 * activity's intent. It fetches those bills, puts all their goods into one editable list, and
 * sends them as a single inventory-in request. purchaseGoods is the shared state: the adapter
 * draws it, the dialogs and the public methods updateGoodsLocation, mergeGoods and setPayState
 * change it, refreshTotals recomputes the count and amounts from it, and buildPurchaseGoods copies
 * it into the request. initView must run before anything else, because it caches the activity and
 * binds every view. On a successful submit it posts a refresh event, sets RESULT_OK and finishes
 * the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddInventoryInRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.InventoryListWaitInventoryInBillRequest;
import com.jalvonex.supercarstore.model.PurchaseBillGoods;
import com.jalvonex.supercarstore.model.SelectWaitInventoryInBillDetailResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.WaitInventoryInBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.AddInventoryInTask;
import app.task2.WaitInventoryInBillListTask;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;

public class InventoryInFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = InventoryInFragment.class.getSimpleName();
    private LinearLayout goodsListLayout;
    private TextView goodsCountView;
    private ImageView discountIcon;
    private TextView supplierNameView;
    private LinearLayout shippingPayTypeLayout;
    private TextView shippingPayTypeView;
    private LinearLayout purchasePayTypeLayout;
    private TextView purchasePayTypeView;
    private PriceEditText shippingFeeView;
    private EditText remarkEdit;
    private TextView totalPriceView;
    private TextView paidPriceView;
    private MyListView goodsListView;
    private Button addGoodsButton;
    private Button submitButton;
    /**
     * Cached in initView and used by every dialog, task and navigator call, so nothing here works
     * before initView has run.
     */
    private Activity activity;
    /**
     * Taken from the first selected bill only. Its supplierId goes into the request only when it
     * is non-null.
     */
    private SupplierDetail supplier;
    private SelectWaitInventoryInBillDetailResult selectResult;
    /**
     * Filled from the list task's result, then read by buildGoodsList to build the row list.
     */
    private List<WaitInventoryInBillDetail> waitBillDetails = new ArrayList<>();
    /**
     * The editable rows. The position values given to the delete, price and location actions, and
     * to updateGoodsLocation, are indexes into this list.
     */
    private List<PurchaseBillGoods> purchaseGoods = new ArrayList<>();
    private ViewHolderAdapter<PurchaseBillGoods> goodsAdapter;
    private PriceCountDialog priceDialog;
    private PaymentDialog discountDialog;
    /**
     * Decimal strings. refreshTotals resets both to the sum of price × num, the discount dialog
     * can then replace paid, and submitInbound sends both as they stand.
     */
    private String total = "0";
    private String paid = "0";
    /**
     * Set only by the discount dialog, stays 0 until then, and is sent unchanged with the request.
     */
    private float discount;
    private State purchasePayState;
    private State shippingPayState;
    /**
     * 0 means the next setPayState fills the purchase pay type, and any other value means the
     * shipping pay type. It is set in onClick just before the picker opens.
     */
    private int selectedPayIndex;
    /**
     * The last location passed to updateGoodsLocation. It is handed back to the location picker
     * the next time a row's location is chosen.
     */
    public GoodsInventoryDetail inventoryDetail;
    private TextView creditView;

    @Override
    protected void initView(View view) {
        // activity must be assigned before init, which reads the intent and creates the list task
        // through it.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View convertView) {
        goodsListView = (MyListView) convertView.findViewById(R.id.lv_goodslist);
        creditView = (TextView) convertView.findViewById(R.id.tv_credit);
        goodsListLayout = (LinearLayout) convertView.findViewById(R.id.ll_goodslist);
        goodsCountView = (TextView) convertView.findViewById(R.id.goods_count);
        discountIcon = (ImageView) convertView.findViewById(R.id.iv_cash_pay);
        supplierNameView = (TextView) convertView.findViewById(R.id.tv_supplier_name);
        totalPriceView = (TextView) convertView.findViewById(R.id.tv_total_price);
        paidPriceView = (TextView) convertView.findViewById(R.id.tv_paid_price);
        purchasePayTypeLayout = (LinearLayout) convertView.findViewById(R.id.ll_pay_type);
        purchasePayTypeView = (TextView) convertView.findViewById(R.id.tv_pay_type);
        shippingFeeView = (PriceEditText) convertView.findViewById(R.id.et_shipping);
        shippingPayTypeLayout = (LinearLayout) convertView.findViewById(R.id.ll_shipping_pay_type);
        shippingPayTypeView = (TextView) convertView.findViewById(R.id.tv_shipping_pay_type);
        remarkEdit = (EditText) convertView.findViewById(R.id.et_remark);
        addGoodsButton = (Button) convertView.findViewById(R.id.btn_add_goods);
        submitButton = (Button) convertView.findViewById(R.id.btn_submit);
    }

    private void init() {
        // If the extra is absent this is null. Then fillSupplier does nothing and loadWaitBills
        // sends no bill ids.
        selectResult = (SelectWaitInventoryInBillDetailResult) activity.getIntent().getSerializableExtra("SelectWaitInventoryInBillDetailResult");
        // The struck-through total shows the undiscounted amount next to paid. It is only visible
        // while total and paid differ.
        totalPriceView.getPaint().setFlags(totalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//添加删除横线
        fillSupplier();
        loadWaitBills();
    }

    private void setListener() {
        discountIcon.setOnClickListener(this);
        purchasePayTypeLayout.setOnClickListener(this);
        shippingPayTypeLayout.setOnClickListener(this);
        addGoodsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Row actions come from the listeners attached to each row's own child views in convert.
        goodsListView.setEnabled(false);
    }

    private void loadWaitBills() {
        InventoryListWaitInventoryInBillRequest request = new InventoryListWaitInventoryInBillRequest();
        List<String> purchaseBillIds = new ArrayList<>();
        // Ids are collected only when the selection has entries. Otherwise purchaseBillIds stays
        // unset on the request and max becomes 0.
        if (selectResult != null && selectResult.selectWaitInventoryInBillDetail != null && selectResult.selectWaitInventoryInBillDetail.size() > 0) {
            for (int i = 0; i < selectResult.selectWaitInventoryInBillDetail.size(); i++) {
                purchaseBillIds.add(selectResult.selectWaitInventoryInBillDetail.get(i).purchaseBillId);
            }
            request.purchaseBillIds = purchaseBillIds;
        }
        request.start = 0;
        // max equals the number of ids, so one page covers every selected bill. For example, 3
        // selected bills give start 0 and max 3.
        request.max = purchaseBillIds.size();
        WaitInventoryInBillListTask task = new WaitInventoryInBillListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>> result) {
                dismissProgressDialog();
                activity.getString(R.string.http_failed_tips);
                if (result != null) {
                    String msg = result.msg;
                    // flag marks a successful response. Any non-null result that is not successful
                    // shows the server's msg as a toast, and a null result shows nothing.
                    boolean flag = false;
                    if (result.success) {
                        flag = true;
                        if (result.resultObject != null) {
                            String total = result.resultObject.total;
                            // buildGoodsList runs only for a non-empty rows list. If no rows come
                            // back, goodsAdapter is never created, which is why later code checks
                            // it for null before notifying.
                            if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                                waitBillDetails.addAll(result.resultObject.rows);
                                buildGoodsList();
                            }
                        }
                    }
                    if (!flag) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    //将所有待入库单据的商品重新列出来
    private void buildGoodsList() {
        // Each bill's purchaseBillGoods are appended in bill order. For example, bills holding 2
        // and 3 goods give rows 0–4. Every bill is expected to have a non-null purchaseBillGoods
        // list.
        if (waitBillDetails != null && waitBillDetails.size() > 0) {
            for (int i = 0; i < waitBillDetails.size(); i++) {
                WaitInventoryInBillDetail detail = waitBillDetails.get(i);
                for (int j = 0; j < detail.purchaseBillGoods.size(); j++) {
                    purchaseGoods.add(detail.purchaseBillGoods.get(j));
                }
            }
        }

        // The adapter is built over purchaseGoods. Every later edit to the list is followed by
        // notifyDataSetChanged on it, when it exists, so rows and positions rebind.
        goodsAdapter = new ViewHolderAdapter<PurchaseBillGoods>(activity, purchaseGoods,
                R.layout.item_goods_list_with_location) {

            @Override
            public void convert(ViewHolder holder, final PurchaseBillGoods purchaseBillGoods, final int position) {
                LinearLayout goodsLayout = (LinearLayout) holder.findView(R.id.ll_goods);
                RemoteImageView iconView = (RemoteImageView) holder.findView(R.id.iv_icon);
                RemoteImageView iconAlterView = (RemoteImageView) holder.findView(R.id.iv_icon_alter);
                ImageView cloud = (ImageView) holder.findView(R.id.iv_cloud);
                TextView nameView = (TextView) holder.findView(R.id.tv_name);
                TextView codeView = (TextView) holder.findView(R.id.tv_code);
                TextView carNumberView = (TextView) holder.findView(R.id.tv_carnumber);
                TextView priceView = (TextView) holder.findView(R.id.tv_price);
                TextView numView = (TextView) holder.findView(R.id.tv_num);
                ImageView deleteView = (ImageView) holder.findView(R.id.btn_delete);
                ImageView cashPay = (ImageView) holder.findView(R.id.iv_cash_pay);
                LinearLayout modifyLayout = (LinearLayout) holder.findView(R.id.ll_modify);
                LinearLayout locationLayout= (LinearLayout) holder.findView(R.id.ll_location);
                TextView locationView=(TextView)holder.findView(R.id.tv_location);
                View viewLine = holder.findView(R.id.divider);

                // Delete and edit controls are shown on every row, including rows added by
                // mergeGoods.
                deleteView.setVisibility(View.VISIBLE);
                modifyLayout.setVisibility(View.VISIBLE);

                // When a row has no goods, the image, cloud mark, name and code are not set in
                // this bind.
                if (purchaseBillGoods.goods != null) {
                    // A thumbnail loads the remote image with a default drawable. Without one, the
                    // alternate image view is shown and the remote one is hidden.
                    if (!TextUtils.isEmpty(purchaseBillGoods.goods.thumbnail)) {
                        iconView.setDefaultImage(R.drawable.default_goods);
                        iconView.loadImage(purchaseBillGoods.goods.thumbnail);
                        iconView.setVisibility(View.VISIBLE);
                        iconAlterView.setVisibility(View.GONE);
                    } else {
                        iconAlterView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);
                        iconView.setDefaultImage(R.drawable.default_goods);
                    }
                    // The cloud mark shows when either the cloud goods id or the cloud tag id is
                    // present.
                    if (TextUtils.isEmpty(purchaseBillGoods.goods.cloudGoodsId) && TextUtils.isEmpty(purchaseBillGoods.goods.cloudTagId)) {
                        cloud.setVisibility(View.GONE);
                    } else {
                        cloud.setVisibility(View.VISIBLE);
                    }
                    // A name containing a closing font tag is treated as markup and rendered
                    // through TextFormatUtils.highlightRedText. If that returns null, the name
                    // view is left unchanged.
                    if (!TextUtils.isEmpty(purchaseBillGoods.goods.goodsName) && purchaseBillGoods.goods.goodsName.contains("</font>")) {
                        SpannableString styledText = TextFormatUtils.highlightRedText(purchaseBillGoods.goods.goodsName);
                        if (styledText != null) {
                            nameView.setText(styledText);
                        }
                    } else {
                        nameView.setText(purchaseBillGoods.goods.goodsName);
                    }
                    if (!TextUtils.isEmpty(purchaseBillGoods.goods.goodsCode) && purchaseBillGoods.goods.goodsCode.contains("</font>")) {
                        SpannableString styledText = TextFormatUtils.highlightRedText(purchaseBillGoods.goods.goodsCode);
                        if (styledText != null) {
                            codeView.setText(styledText);
                        }
                    } else {
                        codeView.setText(purchaseBillGoods.goods.goodsCode);
                    }
                }
                // The car number shows only when both car and carNumber are present. A null car
                // also clears the text.
                if (purchaseBillGoods.car != null) {
                    if (!TextUtils.isEmpty(purchaseBillGoods.car.carNumber)) {
                        carNumberView.setVisibility(View.VISIBLE);
                        carNumberView.setText(purchaseBillGoods.car.carNumber);
                    } else {
                        carNumberView.setVisibility(View.GONE);
                    }
                } else {
                    carNumberView.setText("");
                    carNumberView.setVisibility(View.GONE);
                }


                // The location label is the store room name, then "-" and the location name if one
                // exists. For example, room "A" and location "3" give "A-3", and room "A" with no
                // location gives "A".
                StringBuffer sb=new StringBuffer();

                if(purchaseBillGoods.storeRoom!=null)
                    sb.append(purchaseBillGoods.storeRoom.storeRoomName);
                else
                    sb.append("");

                if(purchaseBillGoods.location!=null&&!TextUtils.isEmpty(purchaseBillGoods.location.locationName)) {
                    sb.append("-");
                    sb.append(purchaseBillGoods.location.locationName);
                }else{
                    sb.append("");
                }

                locationView.setText(sb.toString());


                // num is formatted through DecimalUtils.formatFloat, and price is shown as its
                // stored string.
                numView.setText(DecimalUtils.formatFloat(purchaseBillGoods.num));
                priceView.setText(purchaseBillGoods.price);
                //删除
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was fixed when this row was bound. After a removal,
                        // notifyDataSetChanged rebinds every row with its new index.
                        confirmDeleteGoods(position);
                    }
                });
                // This row-level iv_cash_pay edits the row's price and quantity. It shares the id
                // of the fragment's discount icon, but it is handled here and never reaches the
                // fragment's onClick.
                cashPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //编辑入库商品
                        showPriceDialog(purchaseBillGoods.price, purchaseBillGoods.lastPurchasePrice, purchaseBillGoods.num, position);
                    }
                });

                // goodsId comes from goods when present, otherwise from the row's own goodsId, and
                // otherwise stays "". The position lets updateGoodsLocation write the result back
                // into this same row.
                locationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String goodsId="";
                        if(purchaseBillGoods.goods!=null){
                          goodsId=purchaseBillGoods.goods.goodsId;
                        }else{
                            if(!TextUtils.isEmpty(purchaseBillGoods.goodsId)){
                                goodsId=purchaseBillGoods.goodsId;
                            }
                        }
                        ActivityNavigator.openSelectInventoryInLocation(InventoryInFragment.this.activity,InventoryInFragment.this.inventoryDetail,goodsId,position);
                    }
                });

                // The divider is hidden under the last row only.
                if (position == InventoryInFragment.this.purchaseGoods.size() - 1) {
                    viewLine.setVisibility(View.GONE);
                } else {
                    viewLine.setVisibility(View.VISIBLE);
                }
            }
        };

        goodsListView.setAdapter(goodsAdapter);
        // Totals are computed only after the adapter is in place, so the list layout's visibility
        // and the sums match the rows just built.
        refreshTotals();
    }

    private void fillSupplier() {
        // Only the first selected bill's supplier is read. If it is null, the supplier name and
        // credit views stay unset.
        if (selectResult != null && selectResult.selectWaitInventoryInBillDetail != null && selectResult.selectWaitInventoryInBillDetail.size() > 0) {
            if (selectResult.selectWaitInventoryInBillDetail.get(0).supplier != null) {
                supplier = selectResult.selectWaitInventoryInBillDetail.get(0).supplier;
                supplierNameView.setText(supplier.supplierName);
                creditView.setText(supplier.credit);
            }
        }
    }

    private void showPriceDialog(String costPrice, String purchasePrice, float num, final int position) {
        priceDialog = new PriceCountDialog(activity,new PriceCountDialog.PriceCountCallback() {
            @Override
            public void onConfirm(String costPrice, float num) {
                // Gives the row a goods object if it has none, before its price and num are
                // replaced.
                if(purchaseGoods.get(position).goods==null)
                    purchaseGoods.get(position).goods=new GoodsBillDetail();
                // The confirmed price and quantity replace the row's values. refreshTotals then
                // recomputes count, paid and total from all rows, which discards any paid amount
                // set earlier by the discount dialog.
                purchaseGoods.get(position).price = costPrice;
                purchaseGoods.get(position).num = num;
                if (goodsAdapter != null) {
                    goodsAdapter.notifyDataSetChanged();
                }
                refreshTotals(); //调整总金额和单品数
                priceDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                priceDialog.dismiss();
            }
        });
        // The dialog receives the current price, the last purchase price and the quantity. The
        // other arguments are passed as blanks and 0.
        priceDialog.setDetail(costPrice, "", "", "", 0.0F, purchasePrice, num);
        priceDialog.show();
    }

    private void confirmSubmit() {
        // A purchase pay type is always required. A shipping pay type is required only when the
        // shipping fee field has text. For example, a fee of "10" with no shipping type shows a
        // toast and stops here.
        if (purchasePayState == null) {
            Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(shippingFeeView.getText().toString()) && shippingPayState == null) {
            Toast.makeText(activity, "请选择运费支付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity,new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                submitInbound();
            }

            @Override
            public void onCancelClick() {
            }
        });
        confirmDialog.setMessage("确认入库?");
        confirmDialog.show();
    }

    private void submitInbound() {
        AddInventoryInRequest request = new AddInventoryInRequest();
        // purchasePayState is non-null here because confirmSubmit returns early without it.
        request.payType = purchasePayState.getValue();

        if (shippingPayState != null) {
            request.shippingPayType = shippingPayState.getValue();
        }
        // The shipping fee is sent as raw field text and may be empty.
        request.shipping = shippingFeeView.getText().toString();
        request.remark = remarkEdit.getText().toString();
        // total, paid and discount are sent as left by the last refreshTotals or discount dialog.
        // They are not recomputed here.
        request.total = total;
        request.paid = paid;
        request.discount = discount;
        if (supplier != null) {
            request.supplierId = supplier.supplierId;
        }
        // Rows are sent as trimmed copies, not the display objects themselves.
        request.purchaseBillGoods = buildPurchaseGoods();
        request.inventoryInAndOutType = "1";
        AddInventoryInTask task = new AddInventoryInTask(activity,new TaskListener<ResponseResult<Void>>() {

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
                // The default message is replaced by the server's msg whenever a result arrives.
                // It is shown unless the request succeeded.
                String msg = activity.getString(R.string.http_failed_tips);
                boolean requestSucceed = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        requestSucceed = true;
                        Toast.makeText(activity, "入库成功", Toast.LENGTH_SHORT).show();

                        //将数据同步到库存管理
                        EventMessage eventMessage = new EventMessage();
                        // Posted on the default EventBus so that subscribers listening for this
                        // action string can reload their inventory data.
                        eventMessage.setAction("refresh_inventory_manager_action");
                        EventBus.getDefault().post(eventMessage);
                        // Sets RESULT_OK before finishing so the calling screen receives it.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                if (!requestSucceed) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private List<PurchaseBillGoods> buildPurchaseGoods() {
        // Each copy carries only the purchase goods id, goods id, price, num, store room id and
        // location id, so display fields are not sent.
        List<PurchaseBillGoods> list = new ArrayList<>();
        for (PurchaseBillGoods bean : purchaseGoods) {
            PurchaseBillGoods p = new PurchaseBillGoods();
            p.purchaseGoodsId = bean.purchaseGoodsId;
            // goodsId is taken from the nested goods object when present. Otherwise the row's own
            // goodsId is used if it is non-empty.
            if (bean.goods != null) {
                p.goodsId = bean.goods.goodsId;//商品
            }else{
                if(!TextUtils.isEmpty(bean.goodsId)){
                    p.goodsId=bean.goodsId;
                }
            }
            p.price = bean.price;
            p.num = bean.num;
            // The store room id and location id are set only when the row has those objects, and
            // stay unset otherwise.
            if(bean.storeRoom!=null)
              p.storeRoomId=bean.storeRoom.storeRoomId;
            if(bean.location!=null)
            p.locationId=bean.location.locationId;
            list.add(p);
        }
        return list;
    }

    private void confirmDeleteGoods(final int position) {
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(getActivity(),null,new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                removeGoods(position);
            }

            @Override
            public void onCancelClick() {
            }
        });
        // The prompt is "删除" plus the goods name plus "?". The name is empty when the row has no
        // goods.
        confirmDialog.setMessage("删除"
                + (purchaseGoods.get(position).goods != null ? purchaseGoods.get(position).goods.goodsName : "")
                + "?");
        confirmDialog.show();
    }

    private void removeGoods(int position) {
        // Removing by index shifts every later row down by one. The adapter refresh rebinds their
        // listeners with the new positions, and totals are recomputed.
        purchaseGoods.remove(position);
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
        refreshTotals();
    }

    private void showDiscountDialog() {
        discountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentListener() {
            @Override
            public void onConfirm(float newDiscount, String newPaid) {
                // Only paid and discount change here, and total keeps the row sum. When they
                // differ, the struck-through total becomes visible. paid holds this value only
                // until the next refreshTotals recomputes it from the rows.
                discount = newDiscount;
                paid = newPaid;
                paidPriceView.setText(paid);
                if (total.equals(paid)) {
                    totalPriceView.setVisibility(View.GONE);
                } else {
                    totalPriceView.setVisibility(View.VISIBLE);
                }
                discountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }
        });
        // The dialog opens with the current discount, total and paid values.
        discountDialog.fillData(discount, total, paid);
        discountDialog.show();
    }

    private void refreshTotals() {
        // Both sums restart from "0" on every call, so they always reflect the current rows.
        paid = "0";
        total = "0";
        if (purchaseGoods != null && purchaseGoods.size() > 0) {
            goodsListLayout.setVisibility(View.VISIBLE);
        } else {
            goodsListLayout.setVisibility(View.GONE);
        }
        float goodsCount = 0;
        // The count adds every row's num, but only rows with a non-empty price add to the amounts.
        // For example, rows (price "12.50", num 2) and (price "", num 3) give a count of 5 and add
        // only 12.50 × 2 to paid.
        for (PurchaseBillGoods goods : purchaseGoods) {
            goodsCount = goodsCount + goods.num;
            if (!TextUtils.isEmpty(goods.price)) {
                // num is passed to DecimalUtils as float text, so num 2 becomes "2.0".
                paid = DecimalUtils.add2(paid, DecimalUtils.multiply2(goods.price, goods.num + ""));
                total = DecimalUtils.add2(total, DecimalUtils.multiply2(goods.price, goods.num + ""));
            }
        }
        goodsCountView
                .setText("共" + DecimalUtils.formatFloat(goodsCount) + "件");
        paidPriceView.setText(paid);
        // total is set to paid, so right after this the check below hides the struck-through
        // total. Only the discount dialog can make the two differ.
        total = paid;
        totalPriceView.setText("¥" + total);
        if (total.equals(paid)) {
            totalPriceView.setVisibility(View.GONE);
        } else {
            totalPriceView.setVisibility(View.VISIBLE);
        }
    }

    public void setPayState(State state) {
        // A null state shows a toast and leaves both pay types unchanged.
        if(state==null){
            ToastUtils.showSampleToast(activity,"请选择退款方式");
            return;
        }
        // selectedPayIndex, set in onClick when a picker was opened, decides which pay type this
        // state fills.
        if (selectedPayIndex == 0) {
            purchasePayState = state;
            purchasePayTypeView.setText(state.getDesc());
        } else {
            shippingPayState = state;
            shippingPayTypeView.setText(state.getDesc());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the fragment-level discount icon. The row icons with the same id have their
            // own listeners.
            case R.id.iv_cash_pay:
                showDiscountDialog();
                break;
            case R.id.btn_add_goods:
                // Opens goods selection through ActivityNavigator. This method does not change the
                // rows itself.
                ActivityNavigator.openInventoryCommonSelectGoodsList(activity, false, true,null);
                break;
            case R.id.btn_submit:
                confirmSubmit();
                break;
            case R.id.ll_pay_type:
                // Records which pay type the picked one fills.
                selectedPayIndex = 0;
                // Both pay type pickers open with identical arguments, so only selectedPayIndex
                // tells setPayState which one to fill.
                ActivityNavigator.openCommonSelectPayType(activity, null, "5");
                break;
            case R.id.ll_shipping_pay_type:
                selectedPayIndex = 1;
                ActivityNavigator.openCommonSelectPayType(activity, null, "5");
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_inventory_in_stock;
    }

    public void updateGoodsLocation(GoodsInventoryDetail inventoryDetail,int position){
        // The detail is kept so the next location picker receives it. Only the row's storeRoom and
        // location change, so totals are not recomputed.
        this.inventoryDetail=inventoryDetail;
        purchaseGoods.get(position).storeRoom=inventoryDetail.storeRoom;
        purchaseGoods.get(position).location=inventoryDetail.location;
        if(goodsAdapter!=null){
            goodsAdapter.notifyDataSetChanged();
        }
    }

    public void mergeGoods(Map<String, GoodsBillDetail> addGoodsResultMap) {
        // With existing rows, incoming goods merge by goodsId first. An empty list takes the else
        // branch, which only adds new rows.
        if (purchaseGoods != null && purchaseGoods.size() > 0) {
            for (int i = 0; i < purchaseGoods.size(); i++) {
                PurchaseBillGoods originPurchaseGoods = purchaseGoods.get(i);
                // For a row whose goods id is in the map, the quantities are added as decimal
                // strings and the incoming price replaces the row's price. The entry is then
                // removed from the caller's map so it is not added again below. For example, an
                // existing num of 2 plus an incoming num of 3 gives 5. Rows without goods never
                // match.
                if (originPurchaseGoods.goods != null && addGoodsResultMap.containsKey(originPurchaseGoods.goods.goodsId)) {
                    String num = DecimalUtils.add2(String.valueOf(originPurchaseGoods.num), String.valueOf(addGoodsResultMap.get(originPurchaseGoods.goods.goodsId).num));
                    // If the decimal sum comes back empty, the row keeps its old quantity.
                    if (!TextUtils.isEmpty(num)) {
                        purchaseGoods.get(i).num = Float.valueOf(num);
                    }
                    purchaseGoods.get(i).price = addGoodsResultMap.get(originPurchaseGoods.goods.goodsId).price;
                    addGoodsResultMap.remove(originPurchaseGoods.goods.goodsId);
                }
            }

            Iterator<Map.Entry<String, GoodsBillDetail>> iterator = addGoodsResultMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GoodsBillDetail> entry = iterator.next();
                GoodsBillDetail map = entry.getValue();
                // Entries left after the merge become new rows. Null values are skipped.
                // lastPurchasePrice starts equal to the incoming price.
                if (map != null) {
                    PurchaseBillGoods purchaseGoodsBean = new PurchaseBillGoods();
                    purchaseGoodsBean.goods = new GoodsBillDetail();
                    purchaseGoodsBean.goods.goodsName = entry.getValue().goodsName;
                    purchaseGoodsBean.goods.goodsCode = entry.getValue().goodsCode;
                    purchaseGoodsBean.goods.goodsId = entry.getValue().goodsId;
                    purchaseGoodsBean.goods.cloudGoodsId = entry.getValue().cloudGoodsId;
                    purchaseGoodsBean.goods.cloudTagId = entry.getValue().cloudTagId;
                    purchaseGoodsBean.goods.thumbnail = entry.getValue().thumbnail;
                    purchaseGoodsBean.lastPurchasePrice = entry.getValue().price;
                    purchaseGoodsBean.storeRoom=entry.getValue().storeRoom;
                    purchaseGoodsBean.location=entry.getValue().location;
                    String price = entry.getValue().price;
                    purchaseGoodsBean.price = price;
                    purchaseGoodsBean.num = map.num;
                    purchaseGoods.add(purchaseGoodsBean);
                }
            }
        } else {
            // With no existing rows, every non-null entry becomes a new row, built the same way as
            // above.
            Iterator<Map.Entry<String, GoodsBillDetail>> iterator = addGoodsResultMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GoodsBillDetail> entry = iterator.next();
                GoodsBillDetail map = entry.getValue();
                if (map != null) {
                    PurchaseBillGoods purchaseGoodsBean = new PurchaseBillGoods();
                    purchaseGoodsBean.goods = new GoodsBillDetail();
                    purchaseGoodsBean.goods.goodsName = entry.getValue().goodsName;
                    purchaseGoodsBean.goods.goodsCode = entry.getValue().goodsCode;
                    purchaseGoodsBean.goods.goodsId = entry.getValue().goodsId;
                    purchaseGoodsBean.goods.cloudGoodsId = entry.getValue().cloudGoodsId;
                    purchaseGoodsBean.goods.cloudTagId = entry.getValue().cloudTagId;
                    purchaseGoodsBean.storeRoom = entry.getValue().storeRoom;
                    purchaseGoodsBean.location = entry.getValue().location;
                    purchaseGoodsBean.goods.thumbnail = entry.getValue().thumbnail;
                    String price = entry.getValue().price;
                    purchaseGoodsBean.price = price;
                    purchaseGoodsBean.lastPurchasePrice = price;
                    purchaseGoodsBean.num = map.num;
                    purchaseGoods.add(purchaseGoodsBean);
                }
            }
        }
        // goodsAdapter exists only once buildGoodsList has run. refreshTotals runs either way, so
        // the count and amounts include the new rows.
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
        refreshTotals();
    }
}
