/*
 * Shows one purchase-return bill: it reads the bill id from the host activity's intent, loads the
 * bill's detail in the background, and renders it as a goods list with an inflated header and
 * footer. After a successful load, `init` hands the detail to the callback and then to
 * `updateActionButton`. That calls `setupGoodsList`, which calls `populateHeader` and
 * `populateFooter`. The fields `purchaseDetail`, `billState` and `permissions` carry the loaded
 * state to the row adapter and to `onClick`. The single action button either confirms and submits
 * the return-out request, or opens the payment screen. `initView` must run first, because every
 * later step uses `hostActivity`, `listView` and `actionButton`.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.InventoryPurchaseOutBillDetailAct;
import com.jalvonex.supercarstore.model.CheckDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.PurchaseOutBillGoods;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.InventoryOutTask;
import app.task2.PurchaseOutDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.LocalStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * The only constructor takes the listener as an argument, so the lint check that wants a
 * no-argument fragment constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class PurchaseReturnDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = PurchaseReturnDetailFragment.class.getSimpleName();

    private View headerView;
    private View footerView;

    private TextView supplierView = null;//供货商
    private TextView billCodeView = null;//单据号
    private TextView repaymentStateView = null;//还款状态
    private TextView billStateView = null;//单据状态
    private TextView creatorView = null;//创建人
    private TextView createDateView = null;//创建时间
    private LinearLayout goodsSummaryLayout = null;//货物汇总layout
    private TextView goodsCountView = null;//退货配件个数
    private TextView totalView = null;//总金额
    private TextView paidView = null;//应付金额
    private LinearLayout payTypeLayout = null;//支付方式layout
    private TextView payTypeView = null;//支付方式
    private LinearLayout payeeLayout = null;//收款人layout
    private TextView payeeView = null;
    private LinearLayout receiveTimeLayout = null;
    private TextView receiveTimeView = null;//收款时间
    private TextView operatorView = null;//入库操作人
    private TextView purchaseOutTimeView = null;//退货出库时间
    private TextView remarkView = null;//备注
    private LinearLayout cancelLayout = null;//取消layout
    private TextView cancelTimeView = null;//取消时间
    private TextView cancelUserView = null;//取消操作人
    private TextView cancelReasonView = null;//取消原因

    private Button actionButton;

    private ListView listView;

    /**
     * Each flag turns true once its view has been inflated and attached, so a later load only
     * rewrites the text and never attaches a second header or footer.
     */
    private boolean headerAdded = false;
    private boolean footerAdded = false;

    /**
     * Receives each successfully loaded detail before the button and list are rebuilt.
     */
    private InventoryPurchaseOutBillDetailAct.PurchaseOutDetailListener callback;

    private ViewHolderAdapter<PurchaseOutBillGoods> goodsAdapter;

    /**
     * Set in populateHeader from the bill state option's value, or "" when that option is null.
     * onClick compares it with "0" and "1" to pick the action.
     */
    private String billState;
    /**
     * Filled from LocalStore in init and read by the footer and by every list row. It is null
     * before init runs, so both readers check for null.
     */
    private Set<String> permissions;

    /**
     * Holds the last successfully loaded detail and stays null until then. submitReturn sends no
     * bill id while it is null.
     */
    private PurchaseOutDetail purchaseDetail;

    private Activity hostActivity;

    public PurchaseReturnDetailFragment(InventoryPurchaseOutBillDetailAct.PurchaseOutDetailListener callback) {
        this.callback = callback;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_purchase_return_detail;
    }

    /**
     * Fills the footer from the detail. The footer views exist only after the first call inflates
     * them, so each later call reuses them.
     */
    private void populateFooter(PurchaseOutDetail purchaseDetail) {
        if (!footerAdded) {
            footerView = LayoutInflater.from(hostActivity).inflate(R.layout.purchase_detail_footer, null);

            goodsSummaryLayout = (LinearLayout) footerView.findViewById(R.id.goods_summary_layout);
            goodsCountView = (TextView) footerView.findViewById(R.id.goods_count);
            totalView = (TextView) footerView.findViewById(R.id.total);
            paidView = (TextView) footerView.findViewById(R.id.paid);
            payTypeLayout = (LinearLayout) footerView.findViewById(R.id.pay_type_layout);
            payTypeView = (TextView) footerView.findViewById(R.id.pay_type);
            payeeLayout = (LinearLayout) footerView.findViewById(R.id.payee_layout);
            payeeView = (TextView) footerView.findViewById(R.id.payee);
            receiveTimeLayout = (LinearLayout) footerView.findViewById(R.id.receive_time_layout);
            receiveTimeView = (TextView) footerView.findViewById(R.id.receive_time);
            operatorView = (TextView) footerView.findViewById(R.id.operator);
            purchaseOutTimeView = (TextView) footerView.findViewById(R.id.purchase_out_time);
            remarkView = (TextView) footerView.findViewById(R.id.remark);
            cancelLayout = (LinearLayout) footerView.findViewById(R.id.cancel_layout);
            cancelTimeView = (TextView) footerView.findViewById(R.id.cancel_time);
            cancelUserView = (TextView) footerView.findViewById(R.id.cancel_user);
            cancelReasonView = (TextView) footerView.findViewById(R.id.cancel_reason);

        }

        // The count is the sum of returnNum over all goods. For example, 2 and 1.5 give 3.5, shown
        // through DecimalUtils.formatFloat as 共3.5件.
        if (purchaseDetail.purchaseOutBillGoods != null) {
            goodsSummaryLayout.setVisibility(View.VISIBLE);

            float count = 0;

            for (PurchaseOutBillGoods goods : purchaseDetail.purchaseOutBillGoods) {
                count += goods.returnNum;
            }

            goodsCountView.setText("共" + DecimalUtils.formatFloat(count) + "件");

            // Amounts are shown only when the ACL set contains "169". Otherwise the paid amount
            // shows ¥*** and the total is hidden.
            if (permissions != null && permissions.contains("169")) {

                if (purchaseDetail.paid != null) {
                    paidView.setText("¥" + purchaseDetail.paid);
                } else {
                    paidView.setText("");
                }

                if (purchaseDetail.total != null) {
                    totalView.getPaint().setAntiAlias(true);//抗锯齿
                    // OR-ing the strike-through flag into the paint's current flags keeps the
                    // other flags, so the full total is drawn crossed out next to the paid amount.
                    totalView.getPaint().setFlags(totalView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    totalView.setText("¥" + purchaseDetail.total);
                }


                // The crossed-out total is hidden when paid equals total by equals(). It stays
                // visible when paid is null or when the two differ, for example paid 100 against
                // total 120.
                if (purchaseDetail.paid != null && purchaseDetail.paid.equals(purchaseDetail.total)) {
                    totalView.setVisibility(View.GONE);
                } else {
                    totalView.setVisibility(View.VISIBLE);
                }


            } else {
                paidView.setText("¥***");
                totalView.setVisibility(View.GONE);
            }
        } else {
            goodsSummaryLayout.setVisibility(View.GONE);
        }

        // Builds one line per check detail in the form "(type) ¥price", joined by newlines with
        // none after the last. Two details give, for example, "(A) ¥50\n(B) ¥30".
        if (purchaseDetail.checkDetails != null && purchaseDetail.checkDetails.size() > 0) {
            payTypeLayout.setVisibility(View.VISIBLE);

            StringBuffer typeBuffer = new StringBuffer();

            for (int i = 0; i < purchaseDetail.checkDetails.size(); i++) {
                CheckDetail detail = purchaseDetail.checkDetails.get(i);

                String typeStr = "";

                // When the option is null or its value is "53", the label comes from the custom
                // pay type's name instead, or is empty if there is none.
                if (detail.payTypeOption != null && !("53".equals(detail.payTypeOption.getValue()))) {
                    typeStr = "(" + detail.payTypeOption.getDesc() + ")";
                } else {
                    typeStr = detail.customPayType != null ? "(" + detail.customPayType.name + ")" : "";
                }

                String str = " ¥" + detail.price;

                if (i != purchaseDetail.checkDetails.size() - 1) {
                    typeBuffer.append(typeStr + str + "\n");
                } else {
                    typeBuffer.append(typeStr + str);
                }

                // The text is reset on every pass, so once the loop ends it holds all the lines.
                payTypeView.setText(typeBuffer.toString());
            }
        } else {
            payTypeLayout.setVisibility(View.GONE);
        }

        // Both branches keep the payee row visible; only the text changes to empty when there is
        // no payee.
        if (purchaseDetail.payee != null) {
            payeeLayout.setVisibility(View.VISIBLE);
            payeeView.setText(purchaseDetail.payee.realName);
        } else {
            payeeLayout.setVisibility(View.VISIBLE);
            payeeView.setText("");
        }

        // Like the payee row, the receive-time row stays visible and shows empty text when the
        // time is empty.
        if (!TextUtils.isEmpty(purchaseDetail.receiveMoneyTime)) {
            receiveTimeLayout.setVisibility(View.VISIBLE);
            receiveTimeView.setText(purchaseDetail.receiveMoneyTime);
        } else {
            receiveTimeLayout.setVisibility(View.VISIBLE);
            receiveTimeView.setText("");
        }

        if (purchaseDetail.purchaseOutUser != null) {
            operatorView.setText(purchaseDetail.purchaseOutUser.realName);
        } else {
            operatorView.setText("");
        }

        if (purchaseDetail.purchaseOutTime != null) {
            purchaseOutTimeView.setText(DateUtils.formatDotDateFromDateTime(purchaseDetail.purchaseOutTime));
        } else {
            purchaseOutTimeView.setText("");
        }

        remarkView.setText(purchaseDetail.remark);

        // This second write to operatorView replaces the purchaseOutUser name set above, so the
        // row ends up showing the inventoryInUser's name, or empty.
        if (purchaseDetail.inventoryInUser != null) {
            operatorView.setText(purchaseDetail.inventoryInUser.realName);
        } else {
            operatorView.setText("");
        }

        // The cancellation block is shown only for state value "3". A null cancel time or cancel
        // user leaves that view's previous text unchanged.
        if ("3".equals(purchaseDetail.purchaseOutBillStateOption.getValue())) {
            cancelLayout.setVisibility(View.VISIBLE);

            if (purchaseDetail.cancelTime != null) {
                cancelTimeView.setText(DateUtils.formatDotDateFromDateTime(purchaseDetail.cancelTime));
            }

            if (purchaseDetail.cancelUser != null) {
                cancelUserView.setText(purchaseDetail.cancelUser.realName);
            }

            cancelReasonView.setText(purchaseDetail.cancelReason);
        } else {
            cancelLayout.setVisibility(View.GONE);
        }

        // The footer is attached only after its first fill, and only once.
        if (!footerAdded) {
            listView.addFooterView(footerView);
            footerAdded = true;
        }
    }

    /**
     * Fills the header and records billState, inflating the header only on the first call.
     */
    private void populateHeader(PurchaseOutDetail purchaseDetail) {
        if (!headerAdded) {
            headerView = LayoutInflater.from(hostActivity).inflate(R.layout.purchase_detail_header, null);

            supplierView = (TextView) headerView.findViewById(R.id.inventory_supplier_tv);
            billCodeView = (TextView) headerView.findViewById(R.id.tv_inventory_order_id);
            repaymentStateView = (TextView) headerView.findViewById(R.id.tv_inventory_out_state_not_pay);
            billStateView = (TextView) headerView.findViewById(R.id.tv_inventory_out_state);
            creatorView = (TextView) headerView.findViewById(R.id.tv_creator);
            createDateView = (TextView) headerView.findViewById(R.id.tv_create_date);
        }

        if (purchaseDetail.supplier != null) {
            supplierView.setText(purchaseDetail.supplier.supplierName);
        } else {
            supplierView.setText("");
        }

        if ((purchaseDetail.purchaseOutBillCode != null)) {
            billCodeView.setText("单据：" + purchaseDetail.purchaseOutBillCode);
        } else {
            billCodeView.setText("单据：");
        }

        // A repayment value of "0" is drawn in the not-returned colour, and every other value in
        // the edit-state colour.
        if ((purchaseDetail.billRepaymentStateOption != null)) {
            repaymentStateView.setVisibility(View.VISIBLE);
            repaymentStateView.setText(purchaseDetail.billRepaymentStateOption.getDesc());
            if ("0".equals(purchaseDetail.billRepaymentStateOption.getValue())) {
                repaymentStateView.setTextColor(hostActivity.getResources().getColor(R.color.inventory_return_state_not_back));
            } else {
                repaymentStateView.setTextColor(hostActivity.getResources().getColor(R.color.inventory_in_state_edit));
            }
        } else {
            repaymentStateView.setVisibility(View.GONE);
        }

        if ((purchaseDetail.creator != null)) {
            creatorView.setText("创建人：" + purchaseDetail.creator.realName);
        } else {
            creatorView.setText("创建人：");
        }

        createDateView.setText("创建日期：" + DateUtils.formatDotDateFromDateTime(purchaseDetail.dateCreated));

        // Also records the state value that onClick uses, so the button's action always follows
        // the last header fill.
        if (purchaseDetail.purchaseOutBillStateOption != null) {
            billStateView.setText(purchaseDetail.purchaseOutBillStateOption.getDesc());
            billState = purchaseDetail.purchaseOutBillStateOption.getValue();
        } else {
            billStateView.setText("");
            billState = "";
        }

        if (!headerAdded) {
            listView.addHeaderView(headerView);
            headerAdded = true;
        }
    }

    /**
     * Reads the ACL set afresh. For state "0" the button reads 退货出库 and is made visible only with
     * "373". For state "1" it reads 退货收款 and needs "375". Any other or missing state hides it.
     * Without the permission the label still changes, but the visibility is left as it was. The
     * goods list is rebuilt afterwards.
     */
    private void updateActionButton(PurchaseOutDetail purchaseDetail) {
        if (purchaseDetail != null) {
            Set<String> permissions = LocalStore.getAclSet();

            if (purchaseDetail.purchaseOutBillStateOption != null) {
                if ("0".equals(purchaseDetail.purchaseOutBillStateOption.getValue())) {
                    if (permissions.contains("373")) {
                        actionButton.setVisibility(View.VISIBLE);
                    }
                    actionButton.setText("退货出库");

                } else if ("1".equals(purchaseDetail.purchaseOutBillStateOption.getValue())) {
                    if (permissions.contains("375")) {
                        actionButton.setVisibility(View.VISIBLE);
                    }
                    actionButton.setText("退货收款");
                } else {
                    actionButton.setVisibility(View.GONE);
                }
            } else {
                actionButton.setVisibility(View.GONE);
            }

            setupGoodsList(purchaseDetail.purchaseOutBillGoods);
        }
    }

    /**
     * Replaces the adapter on each call. The header and footer are then filled from the
     * purchaseDetail field, which init assigns before this runs.
     */
    private void setupGoodsList(ArrayList<PurchaseOutBillGoods> list) {
        goodsAdapter = new ViewHolderAdapter<PurchaseOutBillGoods>(hostActivity, list, R.layout.inventory_out_detail_item) {

            @Override
            public void convert(ViewHolder helper, PurchaseOutBillGoods item, int position) {
                LinearLayout goodsLayout = (LinearLayout) helper.findView(R.id.goods_layout);
                RemoteImageView imgView = (RemoteImageView) helper.findView(R.id.goods_pic);
                TextView goodsNameView = (TextView) helper.findView(R.id.goods_name);
                TextView goodsCodeView = (TextView) helper.findView(R.id.goods_code);
                TextView price = (TextView) helper.findView(R.id.price);
                TextView countView = (TextView) helper.findView(R.id.count);
                LinearLayout inventoryInLayout = (LinearLayout) helper.findView(R.id.inventory_in_layout);
                TextView inventoryInTitle = (TextView) helper.findView(R.id.inventory_in_title);
                TextView numView = (TextView) helper.findView(R.id.num);
                TextView space = (TextView) helper.findView(R.id.space);
                TextView scanCodeTitle = (TextView) helper.findView(R.id.scan_code_title);
                LinearLayout locationLayout = (LinearLayout) helper.findView(R.id.location_layout);
                TextView locationView = (TextView) helper.findView(R.id.location);

                // The shared row layout is reused here, so the inventory-in title is hidden and
                // the scan-code title is relabelled as the outbound location.
                inventoryInTitle.setVisibility(View.GONE);
                scanCodeTitle.setText("出库库位");


                // The placeholder is set first, so the row shows it until loadUrl fetches the
                // thumbnail, and also when goods is null.
                imgView.showResource(R.drawable.inventory_list_default_pic);

                if (item.goods != null) {
                    imgView.loadUrl(item.goods.thumbnail);

                    // Names holding "</font>" markup are turned into highlighted text. If
                    // highlightRedText returns null, the name view is not updated at all.
                    if (!TextUtils.isEmpty(item.goods.goodsName) && item.goods.goodsName.contains("</font>")) {
                        SpannableString string = TextFormatUtils.highlightRedText(item.goods.goodsName);
                        if (string != null) {
                            goodsNameView.setText(string);
                        }
                    } else {
                        goodsNameView.setText(item.goods.goodsName);
                    }

                    goodsCodeView.setText(item.goods.goodsCode);

                } else {
                    goodsCodeView.setText("");
                    goodsNameView.setText("");
                }

                inventoryInLayout.setVisibility(View.VISIBLE);
                numView.setText(item.inventoryInBillCode);

                // Row prices follow the same "169" rule as the footer, showing *** without it.
                if (permissions != null && permissions.contains("169")) {
                    if (item.returnPrice != null) {
                        price.setText(item.returnPrice);
                    } else {
                        price.setText("");
                    }
                } else {
                    price.setText("***");
                }

                countView.setText(DecimalUtils.formatFloat(item.returnNum));

                space.setVisibility(View.INVISIBLE);
                locationLayout.setVisibility(View.VISIBLE);

                // Shows "room-location", for example storeRoom A and location 3 give "A-3". With
                // only a location it gives "-3". When both are null the location text is not
                // written for this row.
                if (item.storeRoom != null || item.location != null) {
                    StringBuffer buffer = new StringBuffer();

                    if (item.storeRoom != null) {
                        buffer.append(item.storeRoom.storeRoomName);
                    } else {
                        buffer.append("");
                    }

                    if (item.location != null && !TextUtils.isEmpty(item.location.locationName)) {
                        buffer.append("-").append(item.location.locationName);
                    } else {
                        buffer.append("");
                    }

                    locationView.setText(buffer.toString());
                }
            }
        };

        listView.setAdapter(goodsAdapter);

        // The header and footer are filled after the adapter is set, and only once a detail has
        // been loaded.
        if (purchaseDetail != null) {
            populateHeader(purchaseDetail);
            populateFooter(purchaseDetail);
        }
    }

    /**
     * Sends the return-out request for the loaded bill. On success it posts a
     * refresh_inventory_manager_action event, opens the detail screen for the returned bill id,
     * and finishes the host. On failure it toasts the server message, which is empty when the
     * result is null.
     */
    private void submitReturn() {
        InventoryRequest params = new InventoryRequest();
        if (purchaseDetail != null) {
            params.purchaseOutBillId = purchaseDetail.purchaseOutBillId;
        }

        InventoryOutTask task = new InventoryOutTask(hostActivity, new TaskListener<ResponseResult<PurchaseOutDetail>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                String msg = "";
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        //发送EventBus
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("refresh_inventory_manager_action");
                        EventBus.getDefault().post(eventMessage);
                        // The id falls back to "" when the response carries no bill.
                        String id = result.resultObject != null ? result.resultObject.purchaseOutBillId : "";
                        ActivityNavigator.openInventoryPurchaseOutBillDetail(hostActivity, false, id);
                        hostActivity.finish();
                    }
                }

                if (!success) {
                    Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(params);
        task.execute();
    }

    /**
     * Asks for confirmation before the return-out. Confirming calls submitReturn, and cancelling
     * does nothing.
     */
    private void showReturnConfirm() {
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<>(hostActivity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                //退货出库
                submitReturn();
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);

        confirmDialog.setMessage("信息无误，确认退货出库？");
        confirmDialog.show();
    }

    private void setListener() {
        actionButton.setOnClickListener(this);
    }

    /**
     * Also runs again from the retry click. It reads the bill id from the intent extra
     * "purchaseOutBillId" and loads the detail with a progress dialog.
     */
    public void init() {
        permissions = LocalStore.getAclSet();

        InventoryRequest params = new InventoryRequest();
        Intent intent = hostActivity.getIntent();
        String purchaseOutBillId = intent.getStringExtra("purchaseOutBillId");
        params.purchaseOutBillId = purchaseOutBillId;

        PurchaseOutDetailTask task = new PurchaseOutDetailTask(hostActivity, new TaskListener<ResponseResult<PurchaseOutDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
                dismissProgressDialog();

                boolean success = false;
                // The network-exception text is shown only when no result arrives. Otherwise the
                // server's message is used.
                String msg = hostActivity.getString(R.string.network_exception);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // The field is stored first, because updateActionButton and the header,
                        // footer and row code all read it.
                        purchaseDetail = result.resultObject;
                        callback.onDetailLoaded(purchaseDetail);
                        updateActionButton(purchaseDetail);
                    }
                }

                if (!success) {
                    ToastUtils.showSampleToast(hostActivity, msg);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(params);
        task.execute();
    }

    /**
     * hostActivity must be set first, since the inflaters, tasks and dialogs use it. The views
     * must be bound before the listener is attached and before init fills them.
     */
    @Override
    protected void initView(View view) {
        hostActivity = getActivity();

        bindViews(view);
        setListener();

        init();
    }

    public void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.return_detail_lv);
        actionButton = (Button) view.findViewById(R.id.action_bt);
    }

    /**
     * The action button does what billState says: "0" confirms and submits the return-out, "1"
     * opens the payment screen with the loaded detail, and any other state does nothing. A click
     * with the txt_retry id reloads through init.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_bt:
                if ("0".equals(billState)) {
                    //退货出库
                    showReturnConfirm();
                } else if ("1".equals(billState)) {
                    //退货收款
                    ActivityNavigator.openPurchaseOutPay(hostActivity, purchaseDetail);
                }
                break;
            case R.id.txt_retry:
                init();
                break;
            default:
                break;
        }
    }
}
