/*
 * Loads one dispatch bill and lists its construction items. initView captures the host activity,
 * binds the views and reads the "dispatchBillId" extra from the activity's intent, then
 * loadDispatchDetail runs a DispatchDetailTask that asks for every task bill. While the task runs
 * only the loading view is visible. A successful reply with at least one task bill goes to the
 * DetailCallback given to the constructor, and renderTaskBills then adds one row per task bill. A
 * failed or null reply shows the error view and a toast, and a null id skips the request and
 * reports null to the callback.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.DispatchDetailAct;
import com.jalvonex.supercarstore.model.Creator;
import com.jalvonex.supercarstore.model.DispatchDetailRequest;
import com.jalvonex.supercarstore.model.DispatchDetailResult;
import com.jalvonex.supercarstore.model.ReceptionBillServices;
import com.jalvonex.supercarstore.model.ReceptionGoods;
import com.jalvonex.supercarstore.model.TaskBill;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.task2.DispatchDetailTask;

/**
 * 派工详情Fragment
 *
 */
@SuppressLint("ValidFragment")
public class DispatchDetailFragment extends BaseProgressFragment implements OnClickListener {
    private final static String TAG = DispatchDetailFragment.class.getSimpleName();
    /**
     * Set in initView; init, the row inflation, the task and the toasts all depend on it.
     */
    private Activity activity;
    /**
     * Receives the loaded result object, or null when no id was supplied.
     */
    private DispatchDetailAct.DetailCallback listener;

    /**
     * loadDispatchDetail toggles the loading, error and content containers; taskBillContainer
     * holds the rows inflated by renderTaskBills.
     */
    private LinearLayout loadingView;
    private LinearLayout errorView;
    private ScrollView contentScrollView;
    private LinearLayout taskBillContainer;

    /**
     * 构造方法
     *
     * @param listener 详情加载回调
     */
    public DispatchDetailFragment(DispatchDetailAct.DetailCallback listener) {
        // Every path in loadDispatchDetail calls onResult without a null check, so a callback must
        // be supplied.
        this.listener = listener;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_dispatch_detail;
    }

    /**
     * Must run before init, because loadDispatchDetail changes the visibility of these views
     * straight away.
     */
    private void findViews(View view) {
        loadingView = (LinearLayout) view.findViewById(R.id.ll_loading);
        errorView = (LinearLayout) view.findViewById(R.id.ll_error);
        contentScrollView = (ScrollView) view.findViewById(R.id.sl_content);
        taskBillContainer = (LinearLayout) view.findViewById(R.id.ll_taskbill_container);
    }

    /**
     * Registers nothing, and onClick is empty as well.
     */
    private void setListener() {
    }

    /**
     * If the intent has no "dispatchBillId" extra, getStringExtra yields null and
     * loadDispatchDetail takes its error branch.
     */
    private void init() {
        Intent intent = activity.getIntent();
        String dispatchBillId = intent.getStringExtra("dispatchBillId");
        loadDispatchDetail(dispatchBillId);
    }

    /**
     * 动态填充施工项目
     *
     * @param taskBills 施工项目列表
     */
    private void renderTaskBills(List<TaskBill> taskBills) {
        //先清空之前的子项
        taskBillContainer.removeAllViews();

        // The container was cleared first, so a second render replaces the rows instead of
        // appending duplicates.
        for (int index = 0; index < taskBills.size(); index++) {
            TaskBill taskBill = taskBills.get(index);
            // 获取施工项布局
            View itemLayout = LayoutInflater.from(activity).inflate(R.layout.item_dispatch_taskbill, null);
            TextView nameText = (TextView) itemLayout.findViewById(R.id.tv_task_name);
            TextView quantityText = (TextView) itemLayout.findViewById(R.id.tv_quantity);
            TextView technicianText = (TextView) itemLayout.findViewById(R.id.tv_technician);

            // 名称
            ReceptionBillServices billServiceItem = taskBill.billServiceItem;
            // If billServiceItem or its serviceItem is null, the name view keeps its layout
            // default.
            if (billServiceItem != null) {
                ReceptionGoods serviceItem = billServiceItem.serviceItem;
                if (serviceItem != null)
                    nameText.setText(serviceItem.name);
            }

            // 技师
            ArrayList<Creator> technicians = taskBill.technicians;
            // Joins distinct technician names with a full-width comma. For names [A, B, A]: i=0
            // gives "A，", i=1 gives "A，B，", and i=2 is the last entry and a duplicate, so the
            // trailing comma is cut, giving "A，B". For [A, B] the result is "A，B".
            if (technicians != null && technicians.size() > 0) {
                StringBuffer technicianBuffer = new StringBuffer();
                ArrayList<String> addedNames = new ArrayList<String>();
                for (int i = 0; i < taskBill.technicians.size(); i++) {
                    Creator creator = taskBill.technicians.get(i);
                    String technicianName = creator.realName;
                    if (i != taskBill.technicians.size() - 1) {
                        if (!addedNames.contains(technicianName)) {
                            technicianBuffer.append(creator.realName + "，");
                            addedNames.add(technicianName);
                        }
                    } else {
                        if (!addedNames.contains(technicianName)) {
                            technicianBuffer.append(creator.realName);
                        } else {
                            // The last name was already shown, so this drops the comma left after
                            // the previous name.
                            technicianBuffer.setLength(technicianBuffer.length() - 1);
                        }
                    }
                }
                // With a null or empty technician list the text is never set and keeps its layout
                // value.
                technicianText.setText(technicianBuffer.toString());
            }

            // 添加子项
            taskBillContainer.addView(itemLayout);
        }
    }

    @Override
    protected void initView(View view) {
        // The order matters: activity must be set before init reads its intent, and the views must
        // be bound before loading starts.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * 加载派工详情
     *
     * @param dispatchBillId 派工单ID
     */
    public void loadDispatchDetail(String dispatchBillId) {
        // A null id never reaches the network; the error state is shown right away.
        if (dispatchBillId != null) {
            DispatchDetailRequest request = new DispatchDetailRequest();
            request.dispatchBillId = dispatchBillId;
            request.showAllTaskBill = true;
            DispatchDetailTask task = new DispatchDetailTask(activity, new TaskListener<ResponseResult<DispatchDetailResult>>() {

                @Override
                public void onProgressUpdate(String... values) {
                }

                @Override
                public void onPreExecute() {
                    // Shows only the loading view while the request is in flight.
                    loadingView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    contentScrollView.setVisibility(View.GONE);
                }

                @Override
                public void onPostExecute(ResponseResult<DispatchDetailResult> result) {
                    loadingView.setVisibility(View.GONE);
                    // The connection-failure string is shown only when no result came back;
                    // otherwise the server's msg replaces it.
                    String showMsg = activity.getString(R.string.connection_fail);
                    boolean isSuccess = false;
                    if (result != null) {
                        showMsg = result.msg;
                        if (result.success) {
                            isSuccess = true;
                            // On success with no task bills, nothing is rendered, the callback is
                            // not called, and the error view stays hidden.
                            if (result.resultObject != null && result.resultObject.taskBills != null && result.resultObject.taskBills.size() > 0) {
                                // 渲染视图
                                contentScrollView.setVisibility(View.VISIBLE);
                                // The callback receives the result before the rows are rendered.
                                listener.onResult(result.resultObject);
                                renderTaskBills(result.resultObject.taskBills);
                            }
                        }
                    }

                    // The error view and toast appear only for a null result or success == false.
                    if (!isSuccess) {
                        errorView.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, showMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.setDispatchDetailRequest(request);
            task.execute();
        } else {
            // Reports null so the host knows there is no detail to show.
            listener.onResult(null);
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

}
