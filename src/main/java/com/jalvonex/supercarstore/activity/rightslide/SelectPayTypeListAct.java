/*
 * Shows the pay types returned by CustomPayTypeListTask in a single-choice checkbox list and hands
 * the chosen one back to the caller. The "type" extra decides two things: which option values are
 * filtered out, and how the result leaves. For "3" it is posted on the default EventBus as a
 * "select_pay_type" EventMessage; for "4" it is set as the activity result. The
 * "SelectPayTypeResult" extra either preselects an earlier single choice or, when it is marked as
 * multi-type, opens the multi-select screen at once. selectedIndex is shared by the row click
 * handlers, the preselection and the confirm button, and -1 means nothing is chosen. The activity
 * is registered on EventBus from onCreate to onDestroy so a "finish_action" message can close it.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CustomPayTypeListRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeResult;
import com.jalvonex.supercarstore.model.SelectPayTypeResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import org.android.tools.Toast.ToastUtils;

import app.task2.CustomPayTypeListTask;

/**
 * 选择支付方式
 */
public class SelectPayTypeListAct extends BaseRightSlideWindowAct implements View.OnClickListener {

    public static final String TAG = SelectPayTypeListAct.class.getSimpleName();
    private Activity activity;
    private ListView listView;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private Button checkButton;
    private Button confirmButton;
    private TextView combineButton;
    private String payType;
    private String paidAmount;
    private SelectPayTypeResult selectPayTypeResult;
    private PayTypeResult payTypeResult;
    private ViewHolderAdapter<PayTypeInfo> adapter;
    private List<PayTypeInfo> payTypeList = new ArrayList<>();
    /**
     * Index into payTypeList of the ticked row; -1 when none, which the confirm button treats as
     * nothing to submit.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_paytype_list);
        super.onCreate(savedInstanceState);
        activity = this;
        // Registered before the request starts so a "finish_action" message reaches
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // findViews must run first, because bindClickListeners and loadIntentExtras both use
        // combineButton.
        findViews();
        bindClickListeners();
        loadIntentExtras();
        loadData();
    }

    /**
     * 加载页面初始化数据
     */
    private void loadIntentExtras() {
        payType = activity.getIntent().getStringExtra("type");
        paidAmount = activity.getIntent().getStringExtra("paid");
        selectPayTypeResult = (SelectPayTypeResult) activity.getIntent().getSerializableExtra("SelectPayTypeResult");
        // Combined collection is offered for every type except "4".
        if ("4".equals(payType)) {// 类型为4时隐藏组合收款
            combineButton.setVisibility(View.GONE);
        } else {
            combineButton.setVisibility(View.VISIBLE);
        }
        if (null != selectPayTypeResult) {
            // An earlier multi-type selection goes straight to the multi-select screen with type
            // "3"; this activity still continues and loads its own list underneath.
            if (selectPayTypeResult.isMulTiPayType) {// 显示组合收款页面
                ActivityNavigator.openMultiSelectPayTypeList(activity, "3", paidAmount, selectPayTypeResult);
            }
        }
    }

    /**
     * 过滤掉选项值为2的支付方式
     */
    private void filterOutOptionTwo(List<PayTypeInfo> payTypeList) {
        // Keeps entries without a payTypeOption and drops those whose option value is "2",
        // appending survivors to the field payTypeList. Example: option values "1", "2" and one
        // entry with no option give two entries, "1" and the option-less one.
        for (int i = 0; i < payTypeList.size(); i++) {
            PayTypeInfo payType = payTypeList.get(i);
            if (null != payType.payTypeOption) {
                if (!"2".equals(payType.payTypeOption.getValue())) {
                    this.payTypeList.add(payType);
                }
            } else {
                this.payTypeList.add(payType);
            }
        }
    }

    /**
     * 过滤掉选项值为14、3、2的支付方式
     */
    private void filterOutOptionTwoThreeFourteen(List<PayTypeInfo> payTypeList) {
        // Same rule as filterOutOptionTwo with three excluded values. Example: values "1", "3",
        // "14", "5" leave "1" and "5".
        for (int i = 0; i < payTypeList.size(); i++) {
            PayTypeInfo payType = payTypeList.get(i);
            if (null != payType.payTypeOption) {
                if (!"14".equals(payType.payTypeOption.getValue()) &&
                        !"3".equals(payType.payTypeOption.getValue()) &&
                        !"2".equals(payType.payTypeOption.getValue())
                        ) {
                    this.payTypeList.add(payType);
                }
            } else {
                this.payTypeList.add(payType);
            }
        }
    }

    /**
     * 预处理选择付款方式
     */
    private void preselectCheckedType() {
        if (null == selectPayTypeResult) {
            return;
        }
        if (selectPayTypeResult.isMulTiPayType) {
            return;// 如果是多种支付方式，则直接返回。
        }
        // Only the first entry of checkTypeList is matched, because a single-type result built by
        // the confirm button holds exactly one entry.
        List<PayTypeInfo> checkTypeList = selectPayTypeResult.checkTypeList;
        if (null != checkTypeList && checkTypeList.size() > 0) {
            PayTypeInfo checkType = selectPayTypeResult.checkTypeList.get(0);
            for (int i = 0; i < payTypeList.size(); i++) {
                PayTypeInfo payType = payTypeList.get(i);
                // Rows are compared by option value when both sides have a payTypeOption,
                // otherwise by customPayTypeId. The first match wins; with no match selectedIndex
                // keeps its value.
                if (null != payType.payTypeOption && null != checkType.payTypeOption) {
                    if (checkType.payTypeOption.getValue().equals(payType.payTypeOption.getValue())) {
                        selectedIndex = i;
                        break;
                    }
                } else {
                    if (checkType.customPayTypeId.equals(payType.customPayTypeId)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 请求数据
     */
    private void requestPayTypeList() {
        CustomPayTypeListRequest request = new CustomPayTypeListRequest();
        request.isActive = true;
        request.needLaKaLa = true;
        // The listener's callbacks drive the loading and empty views; only a successful response
        // with a result object reaches fillPayTypeList.
        CustomPayTypeListTask task = new CustomPayTypeListTask(activity, new TaskListener<ResponseResult<PayTypeResult>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<PayTypeResult> result) {
                loadingView.setVisibility(View.GONE);
                boolean userCancel = false;
                String errorMessage = activity.getString(R.string.request_failure_please_try_later);
                if (result != null) {
                    errorMessage = result.msg;
                    // userCancel holds result.success, so it is true only for a non-null,
                    // successful response.
                    userCancel = result.success;
                    if (userCancel) {
                        if (null != result.resultObject) {
                            payTypeResult = result.resultObject;
                            fillPayTypeList();
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                }
                // A null response toasts the generic failure string; an unsuccessful one toasts
                // the server's msg.
                if (!userCancel) {
                    emptyView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        combineButton.setOnClickListener(this);
    }

    /**
     * 查找控件
     */
    private void findViews() {
        listView = (ListView) findViewById(R.id.listView);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);
        checkButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_done);
        combineButton = (TextView) findViewById(R.id.tv_combine);
    }

    /**
     * 初始化支付方式列表
     */
    private void fillPayTypeList() {
        if (null == payTypeResult) {
            return;
        }
        // System pay types are placed before custom ones, so list positions follow that order.
        List<PayTypeInfo> payTypeList = new ArrayList<>();
        List<PayTypeInfo> systemPayType = payTypeResult.systemPayType;
        if (null != systemPayType && systemPayType.size() > 0) {
            payTypeList.addAll(payTypeResult.systemPayType);
        }
        List<PayTypeInfo> customPayType = payTypeResult.customPayType;
        if (null != customPayType && customPayType.size() > 0) {
            payTypeList.addAll(payTypeResult.customPayType);
        }
        // Only the two filter methods copy entries into the field payTypeList that the adapter
        // displays; this local list is just their input.
        if (payTypeList.size() > 0) {
            if ("3".equals(payType)) {
                filterOutOptionTwo(payTypeList);
            } else if ("4".equals(payType)) {
                filterOutOptionTwoThreeFourteen(payTypeList);
            }
            setupAdapter();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Adapter
     */
    private void setupAdapter() {
        adapter = new ViewHolderAdapter<PayTypeInfo>(activity, payTypeList, R.layout.item_common_select_list_view) {

            @Override
            public void convert(ViewHolder holder, PayTypeInfo item, final int position) {
                RelativeLayout root = (RelativeLayout) holder.findView(R.id.rl_root);
                TextView tv_name = (TextView) holder.findView(R.id.tv_name);
                ImageView iv_check = (ImageView) holder.findView(R.id.iv_check);
                if (null != item.payTypeOption) {
                    tv_name.setText(item.payTypeOption.getDesc());
                } else {
                    tv_name.setText(item.name);
                }
                if (selectedIndex == position) {
                    iv_check.setImageResource(R.drawable.checkbox_checked_green);
                } else {
                    iv_check.setImageResource(R.drawable.checkbox_unchecked_green);
                }
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Tapping the ticked row unticks it, and tapping any other row moves the
                        // tick there. notifyDataSetChanged redraws every row so only one icon
                        // stays checked.
                        if (selectedIndex == position) {
                            selectedIndex = -1;
                        } else {
                            selectedIndex = position;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // Runs after the list exists so the earlier choice can be located by its position.
        preselectCheckedType();
    }

    private void loadData() {
        requestPayTypeList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:// 确定
                // Confirm does nothing until a row is ticked.
                if (-1 != selectedIndex) {
                    if (null != payTypeList && payTypeList.size() > 0) {
                        List<PayTypeInfo> payTypes = new ArrayList<>();
                        PayTypeInfo type = payTypeList.get(selectedIndex);
                        // paidAmount is written onto the chosen list entry itself before it is
                        // wrapped in a one-item, single-type SelectPayTypeResult.
                        type.price = paidAmount;// 设置支付金额
                        payTypes.add(type);
                        SelectPayTypeResult selectPayType = new SelectPayTypeResult();
                        selectPayType.checkTypeList = payTypes;
                        selectPayType.isMulTiPayType = false;
                        // The result is delivered by event for type "3" and by setResult for type
                        // "4"; the activity finishes in both cases.
                        if (payType.equals("3")) {
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.setAction("select_pay_type");
                            eventMessage.putObject("SelectPayTypeResult", selectPayType);
                            EventBus.getDefault().post(eventMessage);
                        } else if (payType.equals("4")) {
                            Intent intent = new Intent();
                            intent.putExtra("SelectPayTypeResult", selectPayType);
                            activity.setResult(Activity.RESULT_OK, intent);
                        }
                        activity.finish();
                    }

                }
                break;
            case R.id.btn_cancel:// 清除
                // Clear resets the selection, redraws the list if it is already built and
                // broadcasts "clear_shipping_select_pay_type", but leaves the screen open.
                selectedIndex = -1;
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                EventMessage eventMessage = new EventMessage();
                eventMessage.setAction("clear_shipping_select_pay_type");
                EventBus.getDefault().post(eventMessage);
                break;
            case R.id.tv_combine:// 组合收款方式
                // An amount that parses to zero, such as "0" or "0.00", only shows a toast. An
                // empty amount, like any non-zero amount, opens the multi-select screen.
                if (!TextUtils.isEmpty(paidAmount) && Float.valueOf(paidAmount).floatValue() == 0) {
                    ToastUtils.showSampleToast(activity, "其他收款为0，无须组合收款");
                } else {
                    ActivityNavigator.openMultiSelectPayTypeList(activity, "3", paidAmount, selectPayTypeResult);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (null == msg) {
            return;
        }
        if ("finish_action".equals(msg.getAction())) {
            activity.finish();
        }
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }
}
