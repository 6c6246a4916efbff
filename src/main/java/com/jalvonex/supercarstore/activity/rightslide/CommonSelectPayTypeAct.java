/*
 * Shows a side panel where the user picks one payment method and hands the choice back to the
 * caller. onCreate finds the views, reads the caller's "type" code and any earlier PayTypeInfo,
 * then runs CustomPayTypeListTask. The request flags depend on that code and on whether Lakala is
 * installed. On success the system and custom pay types are merged into payTypes by rules that
 * depend on "type". setupAdapter then builds the list and updateSelectedIndex marks the earlier
 * choice. Tapping a row toggles selectedIndex, confirm returns the selected entry, and cancel
 * finishes without setting a result.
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
import com.jalvonex.supercarstore.model.CustomPayTypeListRequest;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import app.task2.CustomPayTypeListTask;

import app.util3.LakalaPayHelper;

/**
 * 通用-选择付款方式
 */
public class CommonSelectPayTypeAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = CommonSelectPayTypeAct.class.getSimpleName();
    private Activity activity;

    private ListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Filled only by onPostExecute and rendered directly by the adapter, so selectedIndex is a
     * position in this list.
     */
    private ArrayList<PayTypeInfo> payTypes = new ArrayList<>();
    /**
     * Choice passed in by the caller; it is used only to preselect a matching row once the list
     * has loaded.
     */
    private PayTypeInfo selectedPayType;
    /**
     * Caller's mode code; it decides both the request flags and how the loaded system and custom
     * pay types are merged.
     */
    private String type;

    private ViewHolderAdapter<PayTypeInfo> adapter;
    /**
     * -1 means no row is selected; any other value is an index into payTypes.
     */
    private int selectedIndex = -1;

    private void setupAdapter() {
        adapter = new ViewHolderAdapter<PayTypeInfo>(activity, payTypes, R.layout.item_activity_coupon_list) {

            @Override
            public void convert(ViewHolder viewHolder, final PayTypeInfo info, final int position) {
                RelativeLayout layoutSelectCoupon = (RelativeLayout) viewHolder.findView(R.id.relativeLayout_item_activity_coupon);
                TextView tvCouponTitle = (TextView) viewHolder.findView(R.id.tv_title);
                ImageView ivCouponSelectState = (ImageView) viewHolder.findView(R.id.iv_selectState);
                // Entries that carry a State option show its description; entries without one fall
                // back to their plain name.
                State payTypeOption = info.payTypeOption;
                if (payTypeOption != null) {
                    tvCouponTitle.setText(payTypeOption.getDesc());
                } else {
                    tvCouponTitle.setText(info.name);
                }

                if (selectedIndex == position) {
                    ivCouponSelectState.setImageResource(R.drawable.new_member_selected_arrow_right);
                } else {
                    ivCouponSelectState.setImageResource(R.drawable.new_member_unselected_arrow_right);
                }

                layoutSelectCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected row again clears the selection, so at most one row
                        // is ever selected.
                        if (selectedIndex == position) {
                            //选择相同项，取消选择
                            selectedIndex = -1;
                        } else {
                            selectedIndex = position;
                        }
                        // Redraws every row so the old row loses the selected icon and the new one
                        // gains it.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // The adapter exists by now, so the preselection found here is drawn at once through
        // notifyDataSetChanged.
        updateSelectedIndex();
    }

    private void readIntent() {
        type = activity.getIntent().getStringExtra("type");
        selectedPayType = (PayTypeInfo) activity.getIntent().getSerializableExtra("PayTypeInfo");
        loadPayTypes();
    }

    private void loadPayTypes() {
        CustomPayTypeListRequest request = new CustomPayTypeListRequest();
        // Types "0", "1" and "5" ask for active pay types only and clear needLaKaLa when Lakala is
        // installed; in that branch without Lakala the flag keeps the request's default. Every
        // other type sets needLaKaLa to true.
        if ("0".equals(type) || "1".equals(type) || "5".equals(type)) {
            request.isActive = true; //获取可用付款方式
            if (LakalaPayHelper.isLakalaInstalled(activity)) {
                request.needLaKaLa = false;
            }
        } else {
            request.needLaKaLa = true;
        }
        CustomPayTypeListTask task = new CustomPayTypeListTask(activity, new TaskListener<ResponseResult<PayTypeResult>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<PayTypeResult> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                // Used when the task returns null; for any non-null result it is replaced by the
                // server message.
                String errorMsg = activity.getString(R.string.system_error_msg);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;

                        if (result.resultObject != null) {
                            // The empty panel shows only when both lists are null; two empty but
                            // non-null lists still take the list branch.
                            if (result.resultObject.systemPayType == null && result.resultObject.customPayType == null) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                List<PayTypeInfo> list = new ArrayList<>();
                                // System pay types always come first in the merged list.
                                if (result.resultObject.systemPayType != null && result.resultObject.systemPayType.size() > 0) {
                                    list.addAll(result.resultObject.systemPayType);
                                }
                                // For types "0", "1", "2" and "6" with Lakala installed, payTypes
                                // gets Lakala's own entries and then the supported subset of
                                // system types, and custom types are dropped. Without Lakala,
                                // custom types follow system types and the option filter is
                                // applied.
                                if ("0".equals(type) || "1".equals(type) || "2".equals(type) || "6".equals(type)) {
                                    if (LakalaPayHelper.isLakalaInstalled(activity)) {
                                        payTypes.addAll(LakalaPayHelper.buildPayTypes());
                                        payTypes.addAll(LakalaPayHelper.filterSupportedPayTypes(list));
                                    } else {
                                        if (result.resultObject.customPayType != null && result.resultObject.customPayType.size() > 0) {
                                            list.addAll(result.resultObject.customPayType);
                                        }
                                        filterAndAddPayTypes(list);
                                    }
                                } else if ("5".equals(type)) {
                                    if (result.resultObject.customPayType != null && result.resultObject.customPayType.size() > 0) {
                                        list.addAll(result.resultObject.customPayType);
                                    }
                                    // Type "5" always merges custom types after system types and
                                    // then applies the same option filter.
                                    filterAndAddCustomPayTypes(list);
                                } else {
                                    if (result.resultObject.customPayType != null && result.resultObject.customPayType.size() > 0) {
                                        list.addAll(result.resultObject.customPayType);
                                    }
                                    // Any other type keeps every system and custom entry
                                    // unfiltered.
                                    payTypes.addAll(list);
                                }
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // Runs on every successful response, including both empty cases, so the
                        // list has an adapter after any success.
                        setupAdapter();
                    }
                }
                // Covers both a null result and success == false; the toast shows the server
                // message or the fallback text.
                if (!isSuccess) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void filterAndAddPayTypes(List<PayTypeInfo> sourceList) {
        for (int i = 0; i < sourceList.size(); i++) {
            PayTypeInfo payTypeInfo = sourceList.get(i);
            // Entries without an option are always kept. Example: options "1", "2", "14" plus one
            // entry without an option leave "1" and the option-less entry.
            if (payTypeInfo.payTypeOption != null) {
                //排除选项值为 2、3、14 的付款方式
                if (!("2".equals(payTypeInfo.payTypeOption.getValue())
                        || "3".equals(payTypeInfo.payTypeOption.getValue())
                        || "14".equals(payTypeInfo.payTypeOption.getValue()))) {
                    payTypes.add(payTypeInfo);
                }
            } else {
                payTypes.add(payTypeInfo);
            }
        }
    }

    /**
     * 排除选项值为 2、3、14 的付款方式
     */
    private void filterAndAddCustomPayTypes(List<PayTypeInfo> sourceList) {
        for (int i = 0; i < sourceList.size(); i++) {
            PayTypeInfo payTypeInfo = sourceList.get(i);
            if (payTypeInfo.payTypeOption != null) {
                if (!("2".equals(payTypeInfo.payTypeOption.getValue())
                        || "3".equals(payTypeInfo.payTypeOption.getValue())
                        || "14".equals(payTypeInfo.payTypeOption.getValue()))) {
                    payTypes.add(payTypeInfo);
                }
            } else {
                payTypes.add(payTypeInfo);
            }
        }
    }

    /**
     * If the earlier choice has an option whose value is not "53", rows are matched by option
     * value. Otherwise rows are matched by a non-empty customPayTypeId. The first match wins, and
     * no match leaves -1. Example: an earlier choice with option "53" and id "abc" selects the
     * first row whose customPayTypeId is "abc".
     */
    private void updateSelectedIndex() {
        selectedIndex = -1;
        if (selectedPayType == null || payTypes == null || payTypes.size() == 0) {
            return;
        }

        for (int i = 0; i < payTypes.size(); i++) {
            PayTypeInfo item = payTypes.get(i);
            if (selectedPayType.payTypeOption != null && (!"53".equals(selectedPayType.payTypeOption.getValue()))) {
                if (item.payTypeOption != null
                        && item.payTypeOption.getValue().equals(selectedPayType.payTypeOption.getValue())) {
                    selectedIndex = i;
                    break;
                }
            } else {
                if (!TextUtils.isEmpty(selectedPayType.customPayTypeId) && selectedPayType.customPayTypeId.equals(item.customPayTypeId)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.listView_list);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                activity.finish();
                break;
            case R.id.confirm_button:
                // With nothing selected, confirm does nothing and the panel stays open.
                if (selectedIndex != -1 && payTypes.size() > 0) {
                    PayTypeInfo payTypeInfo = payTypes.get(selectedIndex);
                    Intent intent = new Intent();
                    intent.putExtra("PayTypeInfo", payTypeInfo);
                    // The option is also sent on its own under "State"; it is null for entries
                    // that have no option.
                    intent.putExtra("State", payTypeInfo.payTypeOption);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.act_common_select_pay_type);
        super.onCreate(savedInstanceState);
        activity = this;

        findViews();
        bindListeners();
        readIntent();
    }

    @Override
    public float getWidthRatio() {
        return 0.75f;
    }
}
