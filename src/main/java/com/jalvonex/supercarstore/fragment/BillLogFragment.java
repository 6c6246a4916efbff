/*
 * Shows a bill's progress history. When the view is created, it reads the bill id from the host
 * activity's intent and runs BillListLogTask with it. On a successful response it fills a stage
 * header and a timeline list. The task listener shows a progress dialog before the request and
 * dismisses it afterward; on failure it toasts the server message, or a network-error string when
 * no result arrives. applyBillState recolors and toggles the header views by the bill's state
 * value, then populateLogList builds an adapter whose rows show each log entry's time, operator,
 * operation and description.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.BillListLogTask;
import app.util3.DateUtils;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillListLogResult;
import com.jalvonex.supercarstore.model.BillLogDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BillLogFragment extends BaseProgressFragment {
    private static final String TAG = BillLogFragment.class.getSimpleName();
    /**
     * Host activity cached in initView; every resource lookup, toast and navigation here goes
     * through it, so it must be set before init runs.
     */
    private Activity activity;
    private LinearLayout li_bottombar;
    private TextView tv_state1;
    private TextView tv_state2;
    private ImageView iv_3;
    private ImageView iv_2;
    private LinearLayout li_state3;
    private TextView tv_state11;
    private TextView tv_state22;
    private ImageView iv_4;
    private ImageView iv_5;
    private LinearLayout li_state4;
    private TextView tv_state33;
    private TextView tv_state44;
    private ListView lv_spacelog;
    /**
     * Rebuilt on each successful load that has log entries; stays null while no load has produced
     * entries.
     */
    private ViewHolderAdapter<BillLogDetail> viewHolderAdapter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_repaire_log;
    }

    @Override
    protected void initView(View view) {
        // Assigned first because init and the task callback read activity; bindViews also precedes
        // init so the view fields exist before any result is applied to them.
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    private void loadBillLogs(String billId) {
        BillListLogTask task = new BillListLogTask(
                activity,
                new TaskListener<ResponseResult<BillListLogResult>>() {
                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<BillListLogResult> result) {
                        // Dismissal comes before any branching so the dialog closes on success,
                        // failure and null result alike.
                        dismissProgressDialog();
                        boolean success = false;
                        // Starts as the network-error text and is replaced by result.msg whenever
                        // a result object arrives, so a failed response toasts the server's own
                        // message instead.
                        String message = getHostActivity(BillLogFragment.this)
                                .getString(R.string.state_net_error);
                        if (result != null) {
                            message = result.msg;
                            success = result.success;
                            // A successful response whose resultObject is null updates nothing and
                            // shows no toast.
                            if (success) {
                                BillListLogResult billLogResult = result.resultObject;
                                if (billLogResult != null) {
                                    setBillLogResult(BillLogFragment.this, billLogResult);
                                }
                            }
                        }

                        if (!success) {
                            Toast.makeText(
                                    getHostActivity(BillLogFragment.this),
                                    message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }
                });
        // The bill id is passed as the task's single execute parameter.
        task.execute(billId);
    }

    public void init() {
        // Precondition: the host activity's intent must carry a BillDetailResult under the key
        // "BillDetailResult"; if it is absent, getSerializableExtra returns null and reading
        // billId throws a NullPointerException.
        String billId = ((BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult")).billId;
        // 根据单据id获取单子进度记录
        loadBillLogs(billId);
    }

    private void bindViews(View v) {
        li_bottombar = (LinearLayout) v.findViewById(R.id.li_bottombar);
        tv_state1 = (TextView) v.findViewById(R.id.tv_state1);
        tv_state2 = (TextView) v.findViewById(R.id.tv_state2);
        iv_3 = (ImageView) v.findViewById(R.id.iv_3);
        iv_2 = (ImageView) v.findViewById(R.id.iv_2);
        li_state3 = (LinearLayout) v.findViewById(R.id.li_state3);
        tv_state11 = (TextView) v.findViewById(R.id.tv_state11);
        tv_state22 = (TextView) v.findViewById(R.id.tv_state22);
        iv_4 = (ImageView) v.findViewById(R.id.iv_4);
        iv_5 = (ImageView) v.findViewById(R.id.iv_5);
        li_state4 = (LinearLayout) v.findViewById(R.id.li_state4);
        tv_state33 = (TextView) v.findViewById(R.id.tv_state33);
        tv_state44 = (TextView) v.findViewById(R.id.tv_state44);
        lv_spacelog = (ListView) v.findViewById(R.id.lv_spacelog);

    }

    /**
     * No listeners are registered here; the only click handling is the per-row tv_look listener
     * set in populateLogList.
     */
    private void setListener() {
    }

    private void populateLogList(BillListLogResult billLogResult) {
        // The header state is applied even when there are no log entries; in that case no new
        // adapter is set, so the ListView keeps whatever it showed before.
        applyBillState(billLogResult);
        if (billLogResult.billLogDetails != null && billLogResult.billLogDetails.size() > 0) {
            // Both the adapter and the last-row check inside convert use this same copy, so they
            // always agree on the row count.
            final List<BillLogDetail> billLogs = copyLogDetails(billLogResult.billLogDetails);
            viewHolderAdapter = new ViewHolderAdapter<BillLogDetail>(activity, billLogs, R.layout.listitem_space_data) {
                @Override
                public void convert(ViewHolder holder, final BillLogDetail billLogDetail, int position) {
                    final TextView tv_date = (TextView) holder.findView(R.id.tv_date);
                    final TextView tv_time = (TextView) holder.findView(R.id.tv_time);
                    final TextView tv_name = (TextView) holder.findView(R.id.tv_name);
                    final TextView tv_status = (TextView) holder.findView(R.id.tv_status);
                    final TextView tv_content = (TextView) holder.findView(R.id.tv_content);
                    final TextView tv_look = (TextView) holder.findView(R.id.tv_look);
                    final LinearLayout li_up = (LinearLayout) holder.findView(R.id.li_up);
                    final LinearLayout li_down = (LinearLayout) holder.findView(R.id.li_down);
                    // li_up shows only on the first row and li_down only on the last. With three
                    // entries, row 0 shows li_up, row 2 shows li_down and row 1 shows neither; a
                    // single entry shows both.
                    if (position == 0) {
                        li_up.setVisibility(View.VISIBLE);
                    } else {
                        li_up.setVisibility(View.GONE);
                    }
                    if (position == billLogs.size() - 1) {
                        li_down.setVisibility(View.VISIBLE);
                    } else {
                        li_down.setVisibility(View.GONE);
                    }
                    // The formatted finish time is split on spaces. Two or more pieces put the
                    // first in tv_date and the second in tv_time; a single piece goes to tv_date
                    // and tv_time is left unset.
                    final String[] dateStr = DateUtils.formatDateTime(billLogDetail.finishTime).split(" ");
                    if (dateStr != null && dateStr.length > 1) {
                        tv_date.setText(dateStr[0]);
                        tv_time.setText(dateStr[1]);
                    } else if (dateStr != null && dateStr.length == 1) {
                        tv_date.setText(dateStr[0]);
                    }

                    // A missing operator produces an empty name rather than a failure.
                    if (billLogDetail.operator != null) {
                        tv_name.setText(billLogDetail.operator.realName);
                    } else {
                        tv_name.setText("");
                    }
                    tv_content.setText(billLogDetail.description);
                    if (billLogDetail.operationTypeOption != null) {
                        tv_status.setText(billLogDetail.operationTypeOption.getDesc());
                        // Only the operation values "13" and "14" reveal tv_look; any other value,
                        // or a null operation option, hides it.
                        if ("13".equals(billLogDetail.operationTypeOption.getValue()) || "14".equals(billLogDetail.operationTypeOption.getValue())) {
                            tv_look.setVisibility(View.VISIBLE);
                        } else {
                            tv_look.setVisibility(View.GONE);
                        }
                    } else {
                        tv_look.setVisibility(View.GONE);
                    }
                    // The listener is attached on every bind, whether tv_look is visible or not,
                    // and opens the detail screen for this row's own log entry.
                    tv_look.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityNavigator.openReceptionOperationDetail(getHostActivity(BillLogFragment.this), billLogDetail);
                        }
                    });
                }
            };
            lv_spacelog.setAdapter(viewHolderAdapter);
        }
    }

    /**
     * Shallow copy: a new list holding the same BillLogDetail objects in source order.
     */
    private List<BillLogDetail> copyLogDetails(List<BillLogDetail> sourceLogs) {
        List<BillLogDetail> billLogs = new ArrayList<BillLogDetail>();
        for (BillLogDetail billLogDetail : sourceLogs) {
            billLogs.add(billLogDetail);
        }
        return billLogs;
    }

    /**
     * Colors and toggles the stage header by state value. "0" colors only tv_state1 and tv_state2.
     * "2" also shows iv_2, hides iv_3 and colors tv_state11 and tv_state22. "1" does all of that,
     * and also shows iv_5, hides iv_4 and colors tv_state33 and tv_state44. "3" matches "2", but
     * additionally hides li_state4 and iv_5 and puts the state's description into tv_state22. A
     * null option or any other value leaves the header as laid out.
     */
    private void applyBillState(BillListLogResult billLogResult) {
        if (billLogResult.billStateOption != null) {
            if ("0".equals(billLogResult.billStateOption.getValue())) {
                tv_state2.setTextColor(activity.getResources().getColor(R.color.content_main));
                tv_state1.setTextColor(activity.getResources().getColor(R.color.content_main));
            } else if ("2".equals(billLogResult.billStateOption.getValue())) {
                tv_state2.setTextColor(activity.getResources().getColor(R.color.content_main));
                tv_state1.setTextColor(activity.getResources().getColor(R.color.content_main));
                iv_2.setVisibility(View.VISIBLE);
                iv_3.setVisibility(View.GONE);
                tv_state22.setTextColor(activity.getResources().getColor(R.color.content_main));
                tv_state11.setTextColor(activity.getResources().getColor(R.color.content_main));
            } else if ("1".equals(billLogResult.billStateOption.getValue())) {
                tv_state2.setTextColor(activity.getResources().getColor(R.color.content_main));
                tv_state1.setTextColor(activity.getResources().getColor(R.color.content_main));
                iv_2.setVisibility(View.VISIBLE);
                iv_3.setVisibility(View.GONE);
                tv_state22.setTextColor(activity.getResources().getColor(R.color.content_main));
                tv_state11.setTextColor(activity.getResources().getColor(R.color.content_main));
                iv_5.setVisibility(View.VISIBLE);
                iv_4.setVisibility(View.GONE);
                tv_state44.setTextColor(activity.getResources().getColor(R.color.content_main));
                tv_state33.setTextColor(activity.getResources().getColor(R.color.content_main));
            } else if ("3".equals(billLogResult.billStateOption.getValue())) {
                li_state4.setVisibility(View.GONE);
                iv_5.setVisibility(View.GONE);
                tv_state22.setText(billLogResult.billStateOption.getDesc());
                tv_state2.setTextColor(activity.getResources().getColor(R.color.content_main));
                tv_state1.setTextColor(activity.getResources().getColor(R.color.content_main));
                iv_2.setVisibility(View.VISIBLE);
                iv_3.setVisibility(View.GONE);
                tv_state22.setTextColor(activity.getResources().getColor(R.color.content_main));
                tv_state11.setTextColor(activity.getResources().getColor(R.color.content_main));
            }

        }
    }

    /**
     * Static accessor used by the anonymous task listener; it returns the activity cached in
     * initView, so it yields null if called before initView.
     */
    static Activity getHostActivity(BillLogFragment fragment) {
        return fragment.activity;
    }

    /**
     * Route from the task callback into the private populateLogList, which applies the header
     * state and then rebuilds the list.
     */
    static void setBillLogResult(BillLogFragment fragment, BillListLogResult billLogResult) {
        fragment.populateLogList(billLogResult);
    }
}
