/*
 * Loads one inventory in/out bill from the server and shows it as a list of goods rows, with a
 * summary header view added to the same list. initView binds the views, caches the user's
 * permission set and then calls init. init reads the bill id from the hosting activity's intent
 * and runs InAndOutBillDetailTask. On success the bill is passed to the callback, the goods
 * adapter is built, and fillBillHeader fills the header from the same bill. The bill's type code
 * decides which header rows, titles and money fields appear, and the permission set decides
 * whether prices and amounts are shown or masked as "***".
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import app.task2.InAndOutBillDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.HtmlTextUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.InventoryInAndOutBillDetailAct;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.InAndOutBillGoods;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.ArrayList;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * The callback is passed through a non-default constructor, which Android lint flags for
 * fragments; this annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class InventoryBillDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = InventoryBillDetailFragment.class.getSimpleName();

    /**
     * The host activity, set first in initView; it is the Context for inflation, the adapter and
     * toasts, and the source of the launching intent, so init needs it set.
     */
    private Activity activity;

    private LinearLayout progressLayout;
    private LinearLayout retryLayout;
    private ListView listView;

    /**
     * Type code copied from the loaded bill in fillBillHeader; if the bill has no type option, the
     * value from an earlier call stays in place.
     */
    private String billType;

    /**
     * Permission codes from UserSession, read by the header and by every list row.
     */
    private Set<String> permissions;

    /**
     * The last bill returned by a successful request that carried a result object.
     */
    public InAndOutBillDetail billDetail;
    /**
     * Id sent in the detail request; taken from the intent extra, and left as it was when that
     * extra is absent.
     */
    private String billId;

    private ViewHolderAdapter<InAndOutBillGoods> goodsAdapter;

    /**
     * Receives the loaded bill before the list and header are built.
     */
    private InventoryInAndOutBillDetailAct.BillDetailCallback listener;

    public InventoryBillDetailFragment(final InventoryInAndOutBillDetailAct.BillDetailCallback listener) {
        super();
        this.listener = listener;
    }

    /**
     * Layout resource handed to the base fragment for this screen's content.
     */
    @Override
    protected int getContentView() {
        return R.layout.fragment_inventory_bill_detail;
    }

    /**
     * The order matters: activity must be set before init and the adapter use it, and permissions
     * must be loaded before any bill data is drawn.
     */
    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        bindViews(rootView);
        setListener();
        loadPermissions();
        init();
    }

    /**
     * Inflates the bill summary layout, fills it from billDetail and appends it with
     * addFooterView, so it sits below the goods rows. Each section picks rows, titles and amounts
     * by comparing billType strings. A type that no branch matches keeps the visibility and text
     * the layout XML gives it.
     */
    @SuppressWarnings("deprecation")
    private void fillBillHeader(final InAndOutBillDetail billDetail) {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.view_inventory_inandout_bill_header, null);
        LinearLayout headerLayoutHead = (LinearLayout) headerView.findViewById(R.id.layout_head);
        TextView headerTotalCountTV = (TextView) headerView.findViewById(R.id.tv_totalcount);
        TextView headerTotalMoneyTV = (TextView) headerView.findViewById(R.id.tv_total);
        TextView headerPayTV = (TextView) headerView.findViewById(R.id.tv_pay);
        LinearLayout headerLayoutPayType = (LinearLayout) headerView.findViewById(R.id.layout_payType);
        LinearLayout headerLayoutShipping = (LinearLayout) headerView.findViewById(R.id.layout_shipping);
        LinearLayout headerLayoutTarget = (LinearLayout) headerView.findViewById(R.id.layout_target);
        LinearLayout headerLayoutOldBill = (LinearLayout) headerView.findViewById(R.id.layout_oldbill);
        LinearLayout headerLayoutLogisticsCompany = (LinearLayout) headerView.findViewById(R.id.layout_logisticscompany);
        LinearLayout headerLayoutLogisticsBillCode = (LinearLayout) headerView.findViewById(R.id.layout_logisticsbillcode);
        TextView headerPayTypeTV = (TextView) headerView.findViewById(R.id.tv_payType);
        TextView headerShippingTV = (TextView) headerView.findViewById(R.id.tv_shipping);
        TextView headerTargetTitleTV = (TextView) headerView.findViewById(R.id.tv_target_title);
        TextView headerTargetTV = (TextView) headerView.findViewById(R.id.tv_target);
        TextView headerSupplyCodeTV = (TextView) headerView.findViewById(R.id.tv_supply_bill_code);
        TextView headLogisticsCompanyTV = (TextView) headerView.findViewById(R.id.tv_logistics_company);
        TextView headLogisticsBillCodeTV = (TextView) headerView.findViewById(R.id.tv_logistics_bill_code);
        TextView headBillCodeTV = (TextView) headerView.findViewById(R.id.tv_bill_code);
        TextView headSourceBillCodeTV = (TextView) headerView.findViewById(R.id.tv_source_code);
        TextView headCreatorNameTV = (TextView) headerView.findViewById(R.id.tv_creator_name);
        LinearLayout headerLayoutRepairCarNumber = (LinearLayout) headerView.findViewById(R.id.layout_repair_car_number);
        TextView headerHandlerTitleTV = (TextView) headerView.findViewById(R.id.tv_handler_title);
        TextView headerHandlerTV = (TextView) headerView.findViewById(R.id.tv_handler);
        TextView headDateTitleTV = (TextView) headerView.findViewById(R.id.tv_date_title);
        TextView headDateTV = (TextView) headerView.findViewById(R.id.tv_date);
        TextView headerRemarkTV = (TextView) headerView.findViewById(R.id.tv_remark);
        ImageView oldBillIcon = (ImageView) headerView.findViewById(R.id.iv_old_bill);

        // billType is set here first, so every type check below uses this bill's type.
        if (billDetail.inventoryInAndOutTypeOption != null)
            billType = billDetail.inventoryInAndOutTypeOption.getValue();
        // With a null goods list the whole totals block is hidden and no money field is filled.
        if (null != billDetail.inventoryInAndOutGoods) {
            // An empty but non-null list does not make the totals block visible, yet the amounts
            // below are still filled.
            if (billDetail.inventoryInAndOutGoods.size() > 0) {
                headerLayoutHead.setVisibility(View.VISIBLE);
            }
            // Quantity is summed as a float across all goods; nums 2, 1.5 and 3 give 6.5, which
            // DecimalUtils.formatFloat formats between 共 and 件.
            float totalCount = 0;
            for (InAndOutBillGoods billGoods : billDetail.inventoryInAndOutGoods) {
                totalCount += billGoods.num;
            }
            headerTotalCountTV.setText("共" + DecimalUtils.formatFloat(totalCount) + "件");
            // For types "0" and "1", a new bill shows only total, in headerPayTV. An old bill
            // shows total struck through and paid beside it.
            if ("1".equals(billType) || "0".equals(billType)) {
                //入库
                //增加
                if (!billDetail.isOldInAndOutBill) {
                    headerTotalMoneyTV.setVisibility(View.GONE);
                    // An amount is shown only when the permission set contains "169"; otherwise
                    // the currency sign is followed by ***. The same check guards every amount
                    // below and the row price.
                    if (permissions.contains("169"))
                        headerPayTV.setText("¥" + billDetail.total);
                    else
                        headerPayTV.setText("¥***");
                } else {
                    //老入库单
                    if (null != billDetail.total) {
                        headerTotalMoneyTV.getPaint().setAntiAlias(true);//抗锯齿
                        // ORs the strike-through bit into the existing paint flags, so
                        // anti-aliasing and any other flags stay set.
                        headerTotalMoneyTV.getPaint().setFlags(headerTotalMoneyTV.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
                        if (permissions.contains("169"))
                            headerTotalMoneyTV.setText("¥" + billDetail.total);
                        else
                            headerTotalMoneyTV.setText("¥***");
                        // The struck total is hidden when paid equals total; total and paid both
                        // "100" leave only the paid figure. A null or different paid keeps both
                        // visible.
                        if (null != billDetail.paid && billDetail.paid.equals(billDetail.total))
                            headerTotalMoneyTV.setVisibility(View.GONE);
                        else
                            headerTotalMoneyTV.setVisibility(View.VISIBLE);
                    }
                    if (null != billDetail.paid) {
                        if (permissions.contains("169"))
                            headerPayTV.setText("¥" + billDetail.paid);
                        else
                            headerPayTV.setText("¥***");
                    } else {
                        // With no paid value, the paid field is cleared.
                        headerPayTV.setText("");
                    }
                }
            } else if ("7".equals(billType)) {
                // For type "7", a new bill hides the paid field; an old bill shows paid, or clears
                // it when paid is null.
                if (!billDetail.isOldInAndOutBill) {
                    headerPayTV.setVisibility(View.GONE);
                } else {
                    headerPayTV.setVisibility(View.VISIBLE);
                    if (null != billDetail.paid) {
                        if (permissions.contains("169"))
                            headerPayTV.setText("¥" + billDetail.paid);
                        else
                            headerPayTV.setText("¥***");
                    } else {
                        headerPayTV.setText("");
                    }
                }
                // No strike-through flag is set in this branch, so a type "7" total is drawn as a
                // plain amount.
                if (null != billDetail.total) {
                    headerTotalMoneyTV.getPaint().setAntiAlias(true);//抗锯齿
                    if (permissions.contains("169"))
                        headerTotalMoneyTV.setText("¥" + billDetail.total);
                    else
                        headerTotalMoneyTV.setText("¥***");
                    headerTotalMoneyTV.setVisibility(View.VISIBLE);
                }

            } else {
                // Every other type takes the old-inbound path: total struck through and hidden
                // when it equals paid, with paid shown beside it.
                if (null != billDetail.total) {
                    headerTotalMoneyTV.getPaint().setAntiAlias(true);//抗锯齿
                    headerTotalMoneyTV.getPaint().setFlags(headerTotalMoneyTV.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
                    if (permissions.contains("169"))
                        headerTotalMoneyTV.setText("¥" + billDetail.total);
                    else
                        headerTotalMoneyTV.setText("¥***");
                    if (null != billDetail.paid && billDetail.paid.equals(billDetail.total))
                        headerTotalMoneyTV.setVisibility(View.GONE);
                    else
                        headerTotalMoneyTV.setVisibility(View.VISIBLE);
                }
                if (null != billDetail.paid) {
                    if (permissions.contains("169"))
                        headerPayTV.setText("¥" + billDetail.paid);
                    else
                        headerPayTV.setText("¥***");
                } else {
                    headerPayTV.setText("");
                }
            }
        } else {
            // No goods list means no totals block.
            headerLayoutHead.setVisibility(View.GONE);
        }
        //付款方式
        if ("0".equals(billType) || "1".equals(billType)) {
            //入库-增加
            if (billDetail.isOldInAndOutBill)
                headerLayoutPayType.setVisibility(View.VISIBLE);
            // For types "0" and "1", the pay type row is made visible only for old bills, but its
            // text is always set; a new bill's row keeps its XML visibility.
            if (null != billDetail.payTypeOption)
                headerPayTypeTV.setText(billDetail.payTypeOption.desc);
            else
                headerPayTypeTV.setText("");

            if (billDetail.isOldInAndOutBill)
                headerLayoutShipping.setVisibility(View.VISIBLE);
            // Shipping text, traced: shipping 20 with an option whose desc is X gives "¥20(X)".
            // With shipping null the text is empty, even when an option exists.
            StringBuilder builder = new StringBuilder();
            if (null != billDetail.shipping) {
                builder.append("¥" + billDetail.shipping);
                if (null != billDetail.shippingPayTypeOption)
                    builder.append("(" + billDetail.shippingPayTypeOption.desc + ")");
            }
            headerShippingTV.setText(builder.toString());
        } else if ("7".equals(billType) && billDetail.isOldInAndOutBill) {
            // For an old type "7" bill only the pay type row is shown; the shipping row is left as
            // it is.
            headerLayoutPayType.setVisibility(View.VISIBLE);
            if (null != billDetail.payTypeOption)
                headerPayTypeTV.setText(billDetail.payTypeOption.desc);
            else
                headerPayTypeTV.setText("");
        } else if ("2".equals(billType) || "3".equals(billType) || "6".equals(billType)
                || "8".equals(billType) || "9".equals(billType) || "10".equals(billType)
                || "11".equals(billType) || "12".equals(billType)) {
            // These types hide both the payment row and the shipping row.
            headerLayoutPayType.setVisibility(View.GONE);
            headerLayoutShipping.setVisibility(View.GONE);
        }

        // Old type "4" bills get the pay type row here, since the chain above never matches "4".
        if (billDetail.isOldInAndOutBill && "4".equals(billType)) {
            headerLayoutPayType.setVisibility(View.VISIBLE);
            if (null != billDetail.payTypeOption)
                headerPayTypeTV.setText(billDetail.payTypeOption.desc);
            else
                headerPayTypeTV.setText("");
        }

        //出入库对象
        if ("1".equals(billType) || "0".equals(billType) || "4".equals(billType) || "3".equals(billType) || "9".equals(billType)) {
            // Types 0, 1, 3, 4 and 9 title the target row 入库对象. Types 5, 6, 7 and 10 use 出库对象. Any
            // other type hides the row.
            headerLayoutTarget.setVisibility(View.VISIBLE);
            headerTargetTitleTV.setText("入库对象");
            headerTargetTV.setText(billDetail.inventoryInAndOutBillTarget);
        } else if ("5".equals(billType) || "6".equals(billType) || "7".equals(billType) || "10".equals(billType)) {
            headerLayoutTarget.setVisibility(View.VISIBLE);
            headerTargetTitleTV.setText("出库对象");
            headerTargetTV.setText(billDetail.inventoryInAndOutBillTarget);
        } else {
            headerLayoutTarget.setVisibility(View.GONE);
        }
        //旧单
        if (billDetail.isOldInAndOutBill)
            oldBillIcon.setVisibility(View.VISIBLE);
        else
            oldBillIcon.setVisibility(View.GONE);

        // The old bill, logistics company and logistics code rows appear only for types "0" and
        // "1".
        if ("0".equals(billType) || "1".equals(billType)) {
            //入库-增加
            headerLayoutOldBill.setVisibility(View.VISIBLE);
            headerLayoutLogisticsCompany.setVisibility(View.VISIBLE);
            headerLayoutLogisticsBillCode.setVisibility(View.VISIBLE);

        } else {
            headerLayoutOldBill.setVisibility(View.GONE);
            headerLayoutLogisticsCompany.setVisibility(View.GONE);
            headerLayoutLogisticsBillCode.setVisibility(View.GONE);
        }


        // Codes are set as they come; a null field shows as empty text.
        headBillCodeTV.setText(billDetail.inventoryInAndOutBillCode);
        headSourceBillCodeTV.setText(billDetail.sourceBillCode);

        headerSupplyCodeTV.setText(billDetail.supplyBillCode);
        headLogisticsCompanyTV.setText(billDetail.logisticsCompany);
        headLogisticsBillCodeTV.setText(billDetail.logisticsBillCode);


        // The creation date is formatted by DateUtils, or cleared when null.
        if (null != billDetail.dateCreated)
            headDateTV.setText(DateUtils.formatDotDateTimeMinuteText(billDetail.dateCreated));
        else
            headDateTV.setText("");
        // Handler and date titles are chosen per type; a type code not listed keeps the layout's
        // default titles.
        if ("1".equals(billType) || "0".equals(billType)) {
            //入库-增加
            headerHandlerTitleTV.setText("入库员");
            headDateTitleTV.setText("入库时间");
        } else if ("3".equals(billType)) {
            //退料单
            headerHandlerTitleTV.setText("退料员");
            headDateTitleTV.setText("退料时间");
        } else if ("4".equals(billType) || "7".equals(billType)) {
            //退货单
            headerHandlerTitleTV.setText("退货员");
            headDateTitleTV.setText("退货时间");
        } else if ("11".equals(billType) || "12".equals(billType)) {
            //移库
            headerHandlerTitleTV.setText("移库员");
            headDateTitleTV.setText("移库时间");
        } else if ("2".equals(billType) || "8".equals(billType)) {
            //盘点
            headerHandlerTitleTV.setText("盘点员");
            headDateTitleTV.setText("盘点时间");
        } else if ("9".equals(billType) || "10".equals(billType)) {
            headerHandlerTitleTV.setText("发货员");
            headDateTitleTV.setText("发货时间");
        } else if ("5".equals(billType) || "6".equals(billType)) {
            //出库-减少
            headerHandlerTitleTV.setText("领料员");
            headDateTitleTV.setText("领料时间");
        }
        // A null creator or operator leaves its name blank instead of reading realName.
        if (null != billDetail.creator)
            headCreatorNameTV.setText(billDetail.creator.realName);
        else
            headCreatorNameTV.setText("");
        if (null != billDetail.operator)
            headerHandlerTV.setText(billDetail.operator.realName);
        else
            headerHandlerTV.setText("");
        headerRemarkTV.setText(billDetail.remark);
        // Runs after the adapter is set in setupGoodsAdapter, so the header joins a list that
        // already has its data.
        listView.addFooterView(headerView);
    }

    /**
     * Caches the session's permission set once; a retry through init does not reload it.
     */
    private void loadPermissions() {
        permissions = UserSession.getAclSet();
    }

    /**
     * Builds a ViewHolderAdapter over the bill's goods, whose convert fills one row per item, sets
     * it on the list, and then builds the header from the billDetail field.
     */
    private void setupGoodsAdapter(ArrayList<InAndOutBillGoods> inAndOutBillGoods) {
        goodsAdapter = new ViewHolderAdapter<InAndOutBillGoods>(activity, inAndOutBillGoods, R.layout.item_bill_detail_goods) {

            @Override
            public void convert(ViewHolder holder, InAndOutBillGoods item, int position) {
                LinearLayout layoutContent = (LinearLayout) holder.findView(R.id.layout_content);
                RemoteImageView imageView = (RemoteImageView) holder.findView(R.id.riv_thumbnail);
                TextView goodsNameTV = (TextView) holder.findView(R.id.tv_goods_name);
                TextView goodsCodeTV = (TextView) holder.findView(R.id.tv_goods_code);
                TextView priceTV = (TextView) holder.findView(R.id.tv_price);
                TextView numTV = (TextView) holder.findView(R.id.tv_num);
                TextView contactTV = (TextView) holder.findView(R.id.tv_contact);

                //车牌号
                LinearLayout carNumberLayout = (LinearLayout) holder.findView(R.id.layout_car_number);
                TextView carNumberTV = (TextView) holder.findView(R.id.tv_car_number);

                TextView storeAreaTV = (TextView) holder.findView(R.id.tv_store_area);

                LinearLayout layoutContactTV = (LinearLayout) holder.findView(R.id.layout_pay_way);

                LinearLayout billCodeLayout = (LinearLayout) holder.findView(R.id.layout_bill_code);
                TextView billCodeTV = (TextView) holder.findView(R.id.tv_bill_code);

                // The payment row is hidden in every goods row.
                layoutContactTV.setVisibility(View.GONE);
                // The placeholder is set first so a reused row does not keep an earlier thumbnail;
                // loadUrl replaces it only when the item has goods.
                imageView.showResource(R.drawable.item_goods_pic_default);
                if (null != item.goods) {
                    imageView.loadUrl(item.goods.thumbnail);
                    // Names containing "</font>" go through HtmlTextUtils.highlightRedText. If
                    // that returns null, setText is skipped and the view keeps whatever text it
                    // had.
                    if (!TextUtils.isEmpty(item.goods.goodsName) && item.goods.goodsName.contains("</font>")) {
                        //名称含 HTML 标记时按富文本显示
                        SpannableString spannableString = HtmlTextUtils.highlightRedText(item.goods.goodsName);
                        if (spannableString != null) {
                            goodsNameTV.setText(spannableString);
                        }
                    } else {
                        goodsNameTV.setText(item.goods.goodsName);
                    }
                    goodsCodeTV.setText(item.goods.goodsCode);
                } else {
                    goodsNameTV.setText("");
                    goodsCodeTV.setText("");
                }
                // The price string is shown as given only under permission "169"; otherwise it is
                // ***.
                if (permissions.contains("169"))
                    priceTV.setText(item.price);
                else
                    priceTV.setText("***");
                // The quantity is formatted by DecimalUtils, and the empty-string prefix turns it
                // into a String for setText.
                numTV.setText("" + DecimalUtils.formatFloat(item.num));
                // The car number row appears only for a non-empty carNumber.
                if(!TextUtils.isEmpty(item.carNumber)){
                    carNumberLayout.setVisibility(View.VISIBLE);
                    carNumberTV.setText(item.carNumber);
                }else{
                    carNumberLayout.setVisibility(View.GONE);
                }

                // Store area, traced: room A and location 3 give "库位：A-3"; no room and location 3
                // give "库位：-3"; neither gives "库位：".
                StringBuffer buffer = new StringBuffer();
                if(null==item.storeRoom||TextUtils.isEmpty(item.storeRoom.storeRoomName)){
                    buffer.append("");
                }else{
                    buffer.append(item.storeRoom.storeRoomName);
                }
                if(null==item.location||TextUtils.isEmpty(item.location.locationName)){
                    buffer.append("");
                }else{
                    buffer.append("-");
                    buffer.append(item.location.locationName);
                }

                // Always visible, so a row with no room or location still shows the label alone.
                storeAreaTV.setVisibility(View.VISIBLE);
                storeAreaTV.setText("库位：" + buffer.toString());

                // The inbound bill code row appears only when that code is non-empty.
                if (!TextUtils.isEmpty(item.inventoryInBillCode)) {
                    billCodeLayout.setVisibility(View.VISIBLE);
                    //单号
                    billCodeTV.setText("" + item.inventoryInBillCode);
                } else {
                    billCodeLayout.setVisibility(View.GONE);
                }
            }
        };
        // billDetail is already set by onPostExecute, so fillBillHeader reads the same bill the
        // rows came from.
        listView.setAdapter(goodsAdapter);
        fillBillHeader(billDetail);
    }


    /**
     * Looks up the progress, retry and list views that init toggles around the request.
     */
    private void bindViews(View rootView) {
        progressLayout = (LinearLayout) rootView.findViewById(R.id.layout_progress);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.layout_retry);
        listView = (ListView) rootView.findViewById(R.id.lv);
    }

    private void setListener() {
    }

    /**
     * Public and rerunnable; each call builds a new request and task for the current billId.
     */
    public void init() {
        // The intent extra holds a serialized bill. Only its id is used, and the full detail is
        // fetched again.
        InAndOutBillDetail inAndOutBillDetail = (InAndOutBillDetail) activity.getIntent().getSerializableExtra("InAndOutBillDetail");
        if (null != inAndOutBillDetail) {
            billId = inAndOutBillDetail.inventoryInAndOutBillId;
        }
        InventoryRequest request = new InventoryRequest();
        request.inventoryInAndOutBillId = billId;
        InAndOutBillDetailTask task = new InAndOutBillDetailTask(activity, new TaskListener<ResponseResult<InAndOutBillDetail>>() {

            // Before the request runs, the list and retry views are hidden and the progress view
            // is shown.
            @Override
            public void onPreExecute() {
                listView.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<InAndOutBillDetail> result) {
                progressLayout.setVisibility(View.GONE);
                boolean flag = false;
                // The network-error string is the default message for a null result; any non-null
                // result replaces it with result.msg, which the failure toast shows.
                String msg = activity.getString(R.string.net_connect_error);
                if (null != result) {
                    msg = result.msg;
                    // Success shows the list even when resultObject is null; in that case nothing
                    // is filled and no toast appears.
                    if (result.success) {
                        flag = true;
                        listView.setVisibility(View.VISIBLE);
                        if (null != result.resultObject) {
                            billDetail = result.resultObject;
                            // The callback fires before the adapter and header are built, once per
                            // successful load.
                            listener.onBillDetailLoaded(billDetail);
                            setupGoodsAdapter(billDetail.inventoryInAndOutGoods);
                        }
                    }
                }
                // Any failure, a null result or success false, shows a toast and the retry layout.
                if (!flag) {
                    ToastUtils.showSampleToast(activity, msg);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        // The request must be attached before execute, since the task sends it.
        task.setRequest(request);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // A tap on the retry layout reruns init, which shows the progress view again and repeats
        // the request.
        switch (v.getId()) {
            case R.id.layout_retry:
                init();
                break;
        }
    }
}
