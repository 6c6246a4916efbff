/*
 * Displays one "other" inventory-out bill and lets the user submit it as an outbound. The bill is
 * fetched using the id in the host activity's intent. initView resolves the views and the submit
 * listener. init then reads the bill id, and loadDetail runs QueryOtherInventoryOutTask. On
 * success the detail goes to the activity's DetailLoadListener, and bindDetail builds the goods
 * adapter, header and footer. addFooter also sets totalPrice, pickingEmployee and remark, which
 * submitOutbound later copies into the request, so a submit depends on an earlier successful load.
 * Confirming the dialog runs OtherInventoryOutTask. On success it posts a refresh event, opens the
 * returned bill and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.OtherInventoryOutDetailAct;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryInDetail;
import com.jalvonex.supercarstore.model.InventoryOutDetail;
import com.jalvonex.supercarstore.model.InventoryOutGoods;
import com.jalvonex.supercarstore.model.OtherInventoryOutRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import permission.LocalStore;
import app.task2.OtherInventoryOutTask;
import app.task2.QueryOtherInventoryOutTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 其它出库详情
 */
@SuppressLint("ValidFragment")
public class OtherInventoryOutDetailFragment extends BaseProgressFragment implements View.OnClickListener{
    public final static String TAG = OtherInventoryOutDetailFragment.class.getSimpleName();
    //control
    private ListView listView;//表单ListView视图
    private Button submitButton;//提交按钮
    //view
    private ViewHolderAdapter<InventoryOutGoods> goodsAdapter;//物品适配器
    //data
    private Activity activity;
    /**
     * Called with the detail each time a load succeeds. It is invoked without a null check, so the
     * constructor must supply a non-null listener before any load completes.
     */
    private OtherInventoryOutDetailAct.DetailLoadListener listener;
    /**
     * Assigned only from a successful query result. addHeader and addFooter dereference it, so
     * they may run only after this is set.
     */
    private InventoryOutDetail detail;//详情
    private String billId;//出库单id
    /**
     * Replaced by detail.inventoryOutGoods in bindDetail and sent as the request goods on submit.
     * It may become null when the detail has no goods, which addFooter and submitOutbound both
     * check.
     */
    private List<InventoryOutGoods> goodsList=new ArrayList<InventoryOutGoods>();//物品
    /**
     * Decimal string total cost. addFooter resets it to "0" and recomputes it, and submitOutbound
     * sends it as the request price.
     */
    private String totalPrice = "0";//出库成本
    /**
     * Built in addFooter only when the detail names a picking user. Otherwise it keeps its earlier
     * value (initially null), and a null leaves pickingUserId out of the request.
     */
    private Employee pickingEmployee;//领料员工
    private String remark;//备注

    /**
     * Takes the activity callback as a constructor argument instead of a no-argument constructor;
     * the class-level ValidFragment suppression covers this.
     */
    public OtherInventoryOutDetailFragment(OtherInventoryOutDetailAct.DetailLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_other_inventory_out_detail;
    }

    private void findViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listView);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
    }

    /**
     * Inflates the summary footer and fills it from goodsList and detail. Besides filling views,
     * it sets the totalPrice, pickingEmployee and remark fields that submitOutbound reads, so it
     * must run after bindDetail assigns goodsList.
     */
    private void addFooter() {
        View footView = LayoutInflater.from(activity).inflate(R.layout.other_inventory_out_footer, null);
        LinearLayout aboutGoodsLayout = (LinearLayout) footView.findViewById(R.id.ll_about_goods);//出库物品布局
        TextView totalCountTextView = (TextView) footView.findViewById(R.id.tv_total_count);//出库总件数
        TextView totalPriceTextView = (TextView) footView.findViewById(R.id.tv_total_price);//出库总成本
        TextView pickingTextView = (TextView) footView.findViewById(R.id.tv_picking_name);//领料员工名称
        TextView outTimeTextView = (TextView) footView.findViewById(R.id.tv_out_time);//出库时间
        TextView remarkTextView = (TextView) footView.findViewById(R.id.tv_remark);//备注

        LinearLayout cancelLinearLayout=(LinearLayout)footView.findViewById(R.id.ll_cancel);//作废相关信息布局
        TextView cancelPersonTextView=(TextView)footView.findViewById(R.id.tv_cancel_person);//作废人
        TextView cancelTimeTextView=(TextView)footView.findViewById(R.id.tv_cancel_time);//作废时间
        TextView cancelReasonTextView=(TextView)footView.findViewById(R.id.tv_cancel_reason);//作废原因

        // Reset before summing so a repeated bind does not add onto the previous total.
        totalPrice="0";
        if (goodsList != null && goodsList.size() > 0) {
            aboutGoodsLayout.setVisibility(View.VISIBLE);
            float totalNum = 0f;
            for (InventoryOutGoods goods : goodsList) {
                if (goods.inventoryInDetails != null && goods.inventoryInDetails.size() > 0) {
                    for (InventoryInDetail detail : goods.inventoryInDetails) {
                        totalNum += detail.num;
                        if (detail.price != null) {
                            // Each inventory-in detail adds price times num. For example, details
                            // (price 3.5, num 2) and (price 4, num 1) add 7 and 4 for a total of
                            // 11. A detail without a price still counts toward totalNum but adds
                            // no cost.
                            totalPrice = DecimalUtils.add2(totalPrice, DecimalUtils.multiply2(detail.price, detail.num + ""));
                        }
                    }
                }
            }
            totalCountTextView.setText("共" + DecimalUtils.formatFloat(totalNum) + "件");
            //权限判断
            Set<String> aclSet = LocalStore.getAclSet();
            // The cost is shown only when the ACL set contains code 169, otherwise a masked value
            // appears. totalPrice is computed and submitted either way.
            if (aclSet != null && aclSet.contains("169")) {
                totalPriceTextView.setText(totalPrice);
            } else {
                totalPriceTextView.setText("¥***");
            }
        } else {
            aboutGoodsLayout.setVisibility(View.GONE);
        }
        //领料员工
        if (!TextUtils.isEmpty(detail.pickingUserName)) {
            pickingEmployee=new Employee();
            pickingEmployee.userId = detail.pickingUserId;
            pickingEmployee.realName = detail.pickingUserName;
            pickingTextView.setText(pickingEmployee.realName);
        }
        //备注
        remark=detail.remark;
        remarkTextView.setText(remark);

        //作废单相关信息
        if(detail.stateOption!=null){
            //作废
            if("2".equals(detail.stateOption.getValue())){
                cancelLinearLayout.setVisibility(View.VISIBLE);
                cancelReasonTextView.setText(detail.cancelReason);
                cancelTimeTextView.setText(detail.cancelTime);
                cancelPersonTextView.setText(detail.cancelUserName);
            }else{
                cancelLinearLayout.setVisibility(View.GONE);
            }
            // Out time is shown for any state other than 0, and only when the detail has one;
            // state 0 clears it. With no stateOption, neither the cancel block's visibility nor
            // the out-time text is changed.
            if(!"0".equals(detail.stateOption.getValue())){
                if (!TextUtils.isEmpty(detail.inventoryOutTime)){
                    //出库时间
                    outTimeTextView.setText(DateUtils.formatDotDateFromDateTime(detail.inventoryOutTime));
                }
            }else{
                outTimeTextView.setText("");
            }
        }
        // Added as a footer after setupAdapter has already set the adapter.
        listView.addFooterView(footView);
    }

    /**
     * Inflates the header with bill code, creator, creation date and state description. It reads
     * detail without a null check, so it runs only from setupAdapter after a successful load.
     */
    private void addHeader() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.other_inventory_out_header, null);
        TextView inoutCodeTextView = (TextView) headerView.findViewById(R.id.tv_inout_code);
        TextView createrTextView=(TextView)headerView.findViewById(R.id.tv_creater);
        TextView createTimeTextView = (TextView) headerView.findViewById(R.id.tv_create_time);//创建时间
        TextView stateTextView=(TextView)headerView.findViewById(R.id.tv_state);
        inoutCodeTextView.setText(detail.otherInventoryOutBillCode);
        createrTextView.setText("创建人："+detail.creatorName);

        if(!TextUtils.isEmpty(detail.dateCreate)){
            createTimeTextView.setText("创建日期："+DateUtils.formatDotDateFromDateTime(detail.dateCreate));
        }
        if(detail.stateOption!=null){
            stateTextView.setText(detail.stateOption.getDesc());
        }
        listView.addHeaderView(headerView);
    }

    /**
     * 显示其它出库单数据
     */
    private void bindDetail(){
        if (detail != null){
            goodsList=detail.inventoryOutGoods;
            setupAdapter();
            //提交按钮显示
            Set<String> aclSet = LocalStore.getAclSet();
            // The submit button is shown only in state 0 when the ACL holds both 368 and 369. In
            // state 0 without both codes it keeps its layout visibility. Any other state, or a
            // missing stateOption, hides it. Here aclSet is used without a null check, unlike in
            // addFooter.
            if (detail.stateOption!=null && "0".equals(detail.stateOption.getValue())) {//状态为0时才显示
                if(aclSet.contains("368")&&aclSet.contains("369")){
                    submitButton.setVisibility(View.VISIBLE);
                }
            }else{
                submitButton.setVisibility(View.GONE);
            }
        }
    }

    //填充适配器
    private void setupAdapter(){
        // Rebuilt on every bind over the current goodsList. Each row shows the goods name, code,
        // thumbnail and a location summary.
        goodsAdapter=new ViewHolderAdapter<InventoryOutGoods>(activity, goodsList, R.layout.other_inventory_out_listitem_syle5) {
            @Override
            public void convert(ViewHolder holder, InventoryOutGoods goods, int position) {
                LinearLayout rootView=(LinearLayout)holder.findView(R.id.ll_root);
                RemoteImageView ivIcon=(RemoteImageView)holder.findView(R.id.iv_icon);
                RemoteImageView ivIconDefault=(RemoteImageView)holder.findView(R.id.iv_icon_default);
                TextView goodNameTextView=(TextView)holder.findView(R.id.tv_good_name);
                TextView goodCodeTextView=(TextView)holder.findView(R.id.tv_good_code);
                TextView goodLocationTextView=(TextView)holder.findView(R.id.tv_location);//货品库位显示

                goodNameTextView.setText(goods.goodsName);
                goodCodeTextView.setText(goods.goodsCode);
                if (goods.thumbnail != null) {
                    ivIcon.setVisibility(View.VISIBLE);
                    ivIconDefault.setVisibility(View.GONE);
                    // The default drawable is shown first so the row displays it until loadUrl
                    // delivers the thumbnail.
                    ivIcon.showResource(R.drawable.android_mobile_goodsdetail_default);
                    ivIcon.loadUrl(goods.thumbnail);
                } else {
                    ivIconDefault.setVisibility(View.VISIBLE);
                    ivIcon.setVisibility(View.GONE);
                    ivIcon.setImageResource(R.drawable.android_mobile_goodsdetail_default);
                }
                // Rows are display-only: the click listener is cleared and the background is made
                // transparent on every convert.
                rootView.setOnClickListener(null);
                rootView.setBackgroundColor(activity.getResources().getColor((cn.udesk.R.color.transparent)));
                //货品库位显示
                if(goods.inventoryInDetails!=null&&goods.inventoryInDetails.size()>0){
                    StringBuffer goodsLocationsb=new StringBuffer();
                    for(int i=0;i<goods.inventoryInDetails.size();i++){
                        InventoryInDetail d=goods.inventoryInDetails.get(i);
                        if(!TextUtils.isEmpty(d.storeRoomName)){
                            goodsLocationsb.append(d.storeRoomName);
                        }
                        if(!TextUtils.isEmpty(d.locationName)){
                            goodsLocationsb.append("-"+d.locationName);
                        }
                        // Each detail becomes one line: room, then a dash and the location, then
                        // the formatted num in parentheses. For example, room A, location B2 and
                        // num 3 give A-B2 followed by the count 3 in parentheses. Empty room or
                        // location parts are left out, and lines are joined by newlines with none
                        // after the last.
                        goodsLocationsb.append("("+DecimalUtils.formatFloat(d.num)+")");
                        if(i!=goods.inventoryInDetails.size()-1){
                            goodsLocationsb.append("\n");
                        }
                    }
                    goodLocationTextView.setText(goodsLocationsb.toString());
                }else{
                    // Cleared explicitly because the row view may be reused from an item that had
                    // locations.
                    goodLocationTextView.setText("");
                }
            }
        };
        listView.setAdapter(goodsAdapter);
        // Header and footer are added after setAdapter, and both read the detail just bound.
        addHeader();
        addFooter();
    }

    /**
     * 查询详情
     */
    private void loadDetail() {
        final OtherInventoryOutRequest request = new OtherInventoryOutRequest();
        request.otherInventoryOutBillId=billId;
        TaskListener taskListener = new TaskListener<ResponseResult<InventoryOutDetail>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(ResponseResult<InventoryOutDetail> result) {
                // Failure means a null result or success false. A success with a null resultObject
                // shows no toast and leaves the previous detail and views as they were.
                dismissProgressDialog();
                boolean success = false;
                // This default text is shown only when the result itself is null; otherwise the
                // server's msg is used.
                String message = activity.getString(R.string.operate_fail);
                if (result != null) {
                    message = result.msg;
                    success = result.success;
                    if(success){
                        if(result.resultObject!=null){
                            detail=result.resultObject;
                            //通知activity详情已加载
                            listener.onDetailLoaded(detail);
                            //rebind
                            bindDetail();
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        QueryOtherInventoryOutTask task = new QueryOtherInventoryOutTask(activity, taskListener);
        task.setRequest(request);
        task.execute();

    }

    /**
     * 提交(其它出库)
     */
    private void submitOutbound() {
        // Builds the outbound request from fields set by the last bind, so it needs a prior
        // successful load to carry goods, price and picking user.
        final OtherInventoryOutRequest request = new OtherInventoryOutRequest();
        if(!TextUtils.isEmpty(billId)){
            request.otherInventoryOutBillId=billId;
        }
        if (goodsList!=null&&goodsList.size()>0){
            //是否有货品未选择出库库位
            boolean isChange=false;
            // One goods item without inventory-in details is enough to block the submit with a
            // toast, because those details carry the chosen locations and quantities.
            for(InventoryOutGoods g:goodsList){
                if(g.inventoryInDetails==null||g.inventoryInDetails.size()==0){
                    isChange=true;
                    break;
                }
            }
            if(isChange){
                Toast.makeText(activity, "请选择出库库位", Toast.LENGTH_SHORT).show();
                return;
            }

            request.inventoryOutGoods=goodsList;
            // num is the sum of every detail num across all goods. For example, one goods item
            // with details 2 and 1.5 plus another with 3 gives 6.5. The field is left unset when
            // goodsList is null or empty.
            String num="0";
            for(int i=0;i<goodsList.size();i++){
                InventoryOutGoods goods=goodsList.get(i);
                if(goods.inventoryInDetails!=null&&goods.inventoryInDetails.size()>0){
                    for(int j=0;j<goods.inventoryInDetails.size();j++){
                        num=DecimalUtils.add2(num, String.valueOf(goods.inventoryInDetails.get(j).num));
                    }
                }
            }
            request.num=num;
        }
        if(!TextUtils.isEmpty(totalPrice)){
            request.price=totalPrice;
        }
        if(pickingEmployee!=null){
            request.pickingUserId = pickingEmployee.userId;
        }
        // Sent as loaded. Nothing in this fragment edits remark after addFooter assigns it.
        request.remark=remark;

        OtherInventoryOutTask otherInventoryOutTask=new OtherInventoryOutTask(activity, new TaskListener<ResponseResult<InventoryOutDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(ResponseResult<InventoryOutDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                String message = activity.getString(R.string.operate_fail);
                if (result != null) {
                    message = result.msg;
                    success = result.success;
                    if(success){
                        // On success the order is: toast, broadcast the refresh, open the returned
                        // bill if any, then finish this screen.
                        Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                        //刷新列表
                        EventMessage event = new EventMessage();
                        event.setAction("refresh_inventory_manager_action");
                        // Posted on the default EventBus so any subscriber handling this action
                        // can reload its inventory list.
                        EventBus.getDefault().post(event);
                        //查看该出库记录详情
                        if(result.resultObject!=null){
                            ActivityNavigator.openOtherInventoryOutDetail(activity, result.resultObject.otherInventoryOutBillId);
                        }
                        // Finishes even when no bill id came back, in which case the user simply
                        // leaves this screen.
                        activity.finish();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The path and request are set before execute, since the task reads them when it runs.
        otherInventoryOutTask.setPath("/otherInventory/inventoryOut");
        otherInventoryOutTask.setOtherInventoryOutRequest(request);
        otherInventoryOutTask.execute();
    }

    /**
     * 弹出确认对话框
     */
    private void showConfirmDialog() {
        // Cancel does nothing, and only confirm calls submitOutbound, so every submit passes
        // through this dialog.
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirm(Void... params) {
                //提交
                submitOutbound();
            }
        });
        dialog.setMessage("信息无误，确认领料出库？");
        dialog.show();
    }

    private void setListener() {
        submitButton.setOnClickListener(this);
    }

    /**
     * Reads the bill id from the host intent. With no id, nothing loads: the list stays empty and
     * the submit button keeps its layout visibility.
     */
    public void init() {
        billId=activity.getIntent().getStringExtra("otherInventoryOutBillId");
        if (!TextUtils.isEmpty(billId)) {
            //获取单据详情数据
            loadDetail();
        }
    }

    @Override
    protected void initView(View contentView) {
        // activity must be assigned before findViews, setListener and init, because inflation,
        // dialogs and tasks all use it.
        activity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                //提交提示
                showConfirmDialog();
                break;

            default:
                break;
        }
    }
}
