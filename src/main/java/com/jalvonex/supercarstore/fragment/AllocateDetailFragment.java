/*
 * Shows the details of one stock allocation bill whose id arrives in the host activity's intent.
 * initView captures the activity and finds the views, then init loads the permission set and bill
 * id and, only when the id is non-empty, requestDetail runs an AllocateDetailTask. A successful
 * response with a non-null object goes through applyDetail to bindDetail, which fills the header
 * fields, switches between the send and receive sections, sums the goods and hands the goods list
 * to bindGoods for the list adapter. Any other outcome shows a toast with the server message or a
 * default prompt. bindDetail reads the permissions field, so init loads it before the request
 * starts.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AllocateBillGoods;
import com.jalvonex.supercarstore.model.AllocateDetail;
import com.jalvonex.supercarstore.model.QueryAllocateDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import permission.LocalStore;
import app.task2.AllocateDetailTask;
import app.util3.DateUtils;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;

import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * 调拨单详情界面
 *
 */
public class AllocateDetailFragment extends BaseProgressFragment implements View.OnClickListener {

    private final static String TAG = AllocateDetailFragment.class.getSimpleName();
    /**
     * Captured once in initView; intent, resources, adapter and toasts all use this field rather
     * than calling getActivity again.
     */
    private Activity activity;

    /**
     * Replaced with a new adapter on every bindGoods call, so it always wraps the latest goods
     * list.
     */
    private ViewHolderAdapter<AllocateBillGoods> goodsAdapter;

    //设置权限集合
    private Set<String> permissions;

    private TextView fromCompanyView;//调出门店
    private TextView toCompanyView;//调入门店
    private TextView billCodeView;//调拨单单号
    private TextView stateView;//调拨状态
    private TextView repaymentStateView;//还款状态
    private TextView operatorView;//开单人
    private TextView createDateView;//开单日期
    private MyListView goodsListView;
    private LinearLayout goodsLayout;
    private TextView goodsCountView;//配件总数
    private TextView totalView;//配件合计
    private LinearLayout senderLayout;//调拨单发货信息
    private TextView senderView;//发货人
    private LinearLayout receiverLayout;//调拨单发货信息
    private TextView sendDateView;//发货日期
    private LinearLayout receiveInfoLayout;//调拨单收货信息
    private TextView receiverNameView;
    private LinearLayout receiveDateLayout;
    private TextView receiveDateView;
    private TextView remarkView;//备注信息
    /**
     * Read from the intent extra "inventoryAllocateBillId"; when missing or empty no request is
     * made and the views keep their layout text.
     */
    private String billId;

    @Override
    protected int getContentView() {
        return R.layout.allocate_detail;
    }

    /**
     * activity must be set before init, which reads the intent from it, and the views must be
     * found before the request whose callback writes into them.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        fromCompanyView = (TextView) view.findViewById(R.id.from_company_view);
        toCompanyView = (TextView) view.findViewById(R.id.to_company_view);
        billCodeView = (TextView) view.findViewById(R.id.bill_code_view);
        stateView = (TextView) view.findViewById(R.id.state_view);
        repaymentStateView = (TextView) view.findViewById(R.id.repayment_state_view);
        operatorView = (TextView) view.findViewById(R.id.operator_view);
        createDateView = (TextView) view.findViewById(R.id.create_date_view);
        goodsListView = (MyListView) view.findViewById(R.id.goods_list_view);
        goodsLayout = (LinearLayout) view.findViewById(R.id.goods_layout);
        goodsCountView = (TextView) view.findViewById(R.id.total_goods_count_view);
        totalView = (TextView) view.findViewById(R.id.total_view);
        senderLayout = (LinearLayout) view.findViewById(R.id.sender_layout);
        senderView = (TextView) view.findViewById(R.id.sender_view);
        receiverLayout = (LinearLayout) view.findViewById(R.id.receiver_layout);
        sendDateView = (TextView) view.findViewById(R.id.send_date_view);
        receiveInfoLayout = (LinearLayout) view.findViewById(R.id.receive_info_layout);
        receiveDateLayout = (LinearLayout) view.findViewById(R.id.receive_date_layout);
        receiverNameView = (TextView) view.findViewById(R.id.receiver_name_view);
        receiveDateView = (TextView) view.findViewById(R.id.receive_date_view);
        remarkView = (TextView) view.findViewById(R.id.remark_view);
    }

    private void setListener() {

    }

    /**
     * A null detail leaves the screen untouched, and each header field is written only when its
     * source is non-null, so a missing value keeps whatever text the view already had.
     */
    private void bindDetail(AllocateDetail detail) {
        if (null != detail) {
            if (null != detail.fromCompany) {
                fromCompanyView.setText(detail.fromCompany.companyName);
            }
            if (null != detail.toCompany) {
                toCompanyView.setText(detail.toCompany.companyName);
            }
            if (null != detail.inventoryAllocateBillCode) {
                billCodeView.setText(detail.inventoryAllocateBillCode);
            }
            if (null != detail.allocateStateOption) {
                stateView.setText(detail.allocateStateOption.getDesc());
            }
            // The repayment line is shown only when the bill carries a repayment state; without
            // one it is removed from the layout.
            if (null != detail.repaymentStateOption) {//还款状态
                repaymentStateView.setVisibility(View.VISIBLE);
                repaymentStateView.setText(detail.repaymentStateOption.getDesc());
                // The value "0" is drawn in the black_666666 colour and any other value in
                // red_F92C10, so a state with value "1" shows red.
                if ("0".equals(detail.repaymentStateOption.getValue())) {
                    repaymentStateView.setTextColor(activity.getResources().getColor(R.color.black_666666));
                } else {
                    repaymentStateView.setTextColor(activity.getResources().getColor(R.color.red_F92C10));
                }
            } else {
                repaymentStateView.setVisibility(View.GONE);
            }
            if (null != detail.operator) {
                operatorView.setText("创建人：" + detail.operator.realName);
            }
            // The create date is shown as a dotted date with a "创建日期：" prefix, and an empty string
            // skips it instead of formatting it.
            if (!TextUtils.isEmpty(detail.inventoryAllocateBillDate)) {
                createDateView.setText("创建日期：" + DateUtils.formatDotDateFromDateTime(detail.inventoryAllocateBillDate));
            }
            // Type "9" shows the receive info and receive date rows and hides the sender and
            // send-date rows; any other type, including null, does the reverse.
            if ("9".equals(detail.inventoryInAndOutType)) {
                receiveInfoLayout.setVisibility(View.VISIBLE);
                receiveDateLayout.setVisibility(View.VISIBLE);
                senderLayout.setVisibility(View.GONE);
                receiverLayout.setVisibility(View.GONE);
            } else {
                receiveInfoLayout.setVisibility(View.GONE);
                receiveDateLayout.setVisibility(View.GONE);
                senderLayout.setVisibility(View.VISIBLE);
                receiverLayout.setVisibility(View.VISIBLE);
            }
            //设置发货人
            if (null != detail.sender) {
                senderView.setText(detail.sender.realName);
            }
            if (null != detail.sendDate) {
                sendDateView.setText(DateUtils.formatDotDateTimeSeconds(detail.sendDate));
            }
            //配件
            List<AllocateBillGoods> allocateBillGoodsList = detail.allocateBillGoods;
            // A null or empty goods list hides the whole goods section and skips the count, total
            // and adapter.
            if (null != allocateBillGoodsList && allocateBillGoodsList.size() > 0) {
                goodsLayout.setVisibility(View.VISIBLE);
                // Sums num over all lines, so quantities 1, 2 and 3 give 6, shown as "共" +
                // MoneyUtils.formatFloat(6) + "件".
                float count = 0;
                for (AllocateBillGoods g : detail.allocateBillGoods) {
                    count += g.num;
                }
                goodsCountView.setText("共" + MoneyUtils.formatFloat(count) + "件");
                //合计
                if (null != permissions && permissions.contains("169")) {
                    if (null != detail.total) {
                        totalView.setText("¥" + detail.total);
                    }
                } else {
                    totalView.setVisibility(View.GONE);
                }
                bindGoods(detail.allocateBillGoods);
            } else {
                goodsLayout.setVisibility(View.GONE);
            }

            // Set unconditionally, so a null remark still replaces the layout's text.
            remarkView.setText(detail.remark);
        }
    }

    /**
     * Builds a ViewHolderAdapter over the given list with the goods row layout; convert fills one
     * row from one AllocateBillGoods.
     */
    private void bindGoods(List<AllocateBillGoods> allocateBillGoods) {
        goodsAdapter = new ViewHolderAdapter<AllocateBillGoods>(activity, allocateBillGoods,
                R.layout.inventory_allocate_bill_goods_list_item) {

            @Override
            public void convert(ViewHolder holder, final AllocateBillGoods item, int position) {
                LinearLayout contentLayout = holder.findView(R.id.content_layout);
                RemoteImageView goodsImage = holder.findView(R.id.goods_image);
                TextView goodsNameView = holder.findView(R.id.goods_name_view);
                TextView goodsCodeView = holder.findView(R.id.goods_code_view);
                TextView purchaseInBillCodeView = holder.findView(R.id.purchase_in_code_view);
                LinearLayout purchaseInLayout = holder.findView(R.id.purchase_in_layout);
                LinearLayout storeRoomLayout = holder.findView(R.id.store_room_layout);
                TextView storeRoomView = holder.findView(R.id.store_room_view);
                TextView goodsCountView = holder.findView(R.id.goods_count_view);
                TextView goodsPriceView = holder.findView(R.id.goods_price_view);

                // The default image is shown first so a row whose goods is null still shows the
                // placeholder; loadUrl then replaces it when goods exists.
                goodsImage.showResource(R.drawable.default_goods);
                if (null != item.goods) {
                    goodsImage.loadUrl(item.goods.thumbnail);
                    // Names containing a "</font>" tag go through HtmlTextUtils.highlightRedText;
                    // if that returns null the name view is left unchanged rather than cleared.
                    if (!TextUtils.isEmpty(item.goods.goodsName)
                            && item.goods.goodsName.contains("</font>")) {
                        SpannableString spannableString = HtmlTextUtils.highlightRedText(item.goods.goodsName);
                        if (null != spannableString) {
                            goodsNameView.setText(spannableString);
                        }
                    } else {
                        goodsNameView.setText(item.goods.goodsName);
                    }
                    goodsCodeView.setText(item.goods.goodsCode);
                } else {
                    goodsCodeView.setText("");
                    goodsNameView.setText("");
                }
                goodsCountView.setText(item.num + "");
                goodsPriceView.setText(item.allocatePrice);

                // The purchase-in row is always visible; its code is blank when there is no source
                // inventory or its bill code is empty.
                purchaseInLayout.setVisibility(View.VISIBLE);
                if (null != item.fromStoreRoomInventory && !TextUtils.isEmpty(item.fromStoreRoomInventory.inventoryInBillCode)) {
                    purchaseInBillCodeView.setText(item.fromStoreRoomInventory.inventoryInBillCode);
                } else {
                    purchaseInBillCodeView.setText("");
                }
                // Joins store room and location as "room-location": room "A" with location "B"
                // gives "A-B", room only gives "A", location only gives "-B", and neither gives an
                // empty text.
                if (null != item.fromStoreRoomInventory) {
                    //仓库-库位
                    if (null != item.fromStoreRoomInventory.storeRoom || null != item.fromStoreRoomInventory.location) {
                        StringBuffer storeRoomBuffer = new StringBuffer();
                        if (null != item.fromStoreRoomInventory.storeRoom) {
                            storeRoomBuffer.append(item.fromStoreRoomInventory.storeRoom.storeRoomName);
                        } else {
                            storeRoomBuffer.append("");
                        }
                        if (null != item.fromStoreRoomInventory.location && !TextUtils.isEmpty(item.fromStoreRoomInventory.location.locationName)) {
                            storeRoomBuffer.append("-");
                            storeRoomBuffer.append(item.fromStoreRoomInventory.location.locationName);
                        } else {
                            storeRoomBuffer.append("");
                        }
                        storeRoomView.setText(storeRoomBuffer.toString());
                    } else {
                        storeRoomView.setText("");
                    }
                } else {
                    storeRoomView.setText("");
                }
            }
        };
        goodsListView.setAdapter(goodsAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * onPreExecute shows the progress dialog and onPostExecute dismisses it before looking at the
     * result, so the dialog closes on every outcome.
     */
    private void requestDetail() {
        QueryAllocateDetailRequest request = new QueryAllocateDetailRequest();
        request.inventoryAllocateBillId = billId;
        AllocateDetailTask task = new AllocateDetailTask(activity,
                new TaskCallback<ResponseResult<AllocateDetail>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<AllocateDetail> result) {
                        dismissProgressDialog();
                        // Starts with the default failure prompt, which a non-null result replaces
                        // with its msg; a success with a null object counts as handled, so it
                        // shows no toast and binds nothing.
                        String errorMessage = activityOf(AllocateDetailFragment.this).getString(R.string.request_fail_prompt);
                        boolean handledResult = false;
                        if (null != result) {
                            errorMessage = result.msg;
                            if (result.success) {
                                if (null != result.resultObject) {
                                    applyDetail(AllocateDetailFragment.this, result.resultObject);
                                }
                                handledResult = true;
                            }
                        }
                        if (!handledResult) {
                            ToastUtils.showSampleToast(activityOf(AllocateDetailFragment.this), errorMessage);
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
     * Static bridge from the anonymous callback to the private bindDetail.
     */
    static void applyDetail(final AllocateDetailFragment context, final AllocateDetail resultObject) {
        context.bindDetail(resultObject);
    }

    /**
     * Static bridge returning the activity captured in initView.
     */
    static Activity activityOf(final AllocateDetailFragment context) {
        return context.activity;
    }

    /**
     * Permissions are loaded before the request is sent so bindDetail can check them when the
     * response arrives.
     */
    private void init() {
        //权限
        permissions = LocalStore.getAclSet();
        billId = activity.getIntent().getStringExtra(
                "inventoryAllocateBillId");
        if (!TextUtils.isEmpty(billId)) {
            this.requestDetail();
        }
    }
}
