package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.fragment.BillListHostFragment.RefreshCallback;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillListRequest;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Category;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Mode;
import com.jalvonex.supercarstore.view.PullToRefreshBase.OnRefreshListener2;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.BillListTask;
import app.util3.DateUtils;

/**
 * The lint check is suppressed because the state filter and refresh callback come in through this
 * constructor instead of fragment arguments.
 */
@SuppressLint("ValidFragment")
public class BillListFragment extends BaseProgressFragment implements OnClickListener {
    public static final String    TAG                    = BillListFragment.class.getSimpleName();
    private Activity              activity;
    private PullToRefreshListView listView;
    private LinearLayout          loadingLayout;                                 //加载中layout
    private LinearLayout          emptyLayout;
    private int                   year;
    private int                   month;
    private int                   day;
    private String                date;
    private BillListTask          loadTask;
    private ViewHolderAdapter<BillResult> adapter;

    /**
     * Count of pages loaded so far. The next request starts at page * 10, and init() resets it to
     * 0.
     */
    private int                   page                   = 0;
    /**
     * An empty state sends no state filter, so bills in every state are listed.
     */
    private String                state                  = "";

    public BillListFragment(String state, RefreshCallback callback) {
        this.state = state;
        this.callback = callback;
    }

    /**
     * Pull-down reloads from the first page and also asks the host to refresh. Pull-up appends the
     * next page.
     */
    private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
                                                            @Override
                                                            public void onPullDownToRefresh(
                                                                                            PullToRefreshBase<ListView> refreshView) {
                                                                init();
                                                                // The callback is stored only by the constructor and
                                                                // is called without a null check, so it must not be
                                                                // null.
                                                                callback.refresh();
                                                            }

                                                            @Override
                                                            public void onPullUpToRefresh(
                                                                                          PullToRefreshBase<ListView> refreshView) {
                                                                // This blocks a second page request while one is
                                                                // running, so the same page is not appended twice.
                                                                // Pull-down has no such guard.
                                                                if (loading) {
                                                                    return;
                                                                } else {
                                                                    requestBills();
                                                                }
                                                            }

                                                        };

    private boolean               loading                = false;
    private RefreshCallback       callback;
    private String                queryDate              = "";

    // 定时刷新列表
    Handler                       refreshHandler         = new Handler() {
                                                             @Override
                                                             public void handleMessage(
                                                                                       Message msg) {
                                                                 init();
                                                                 scheduleRefresh();
                                                             };
                                                         };

    private void findViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
    }

    /**
     * A null adapter means this is the first page since init(). A new adapter replaces the list
     * contents. Otherwise the rows are appended to the existing ones.
     */
    private void setBillList(List<BillResult> billList) {
        if (adapter == null) {
            adapter = new ViewHolderAdapter<BillResult>(activity, billList,
                                                        R.layout.item_rv_bill_list) {
                @Override
                public void convert(ViewHolder holder, final BillResult bill,
                                    int position) {
                    fillItem(holder, bill);
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.addItems(billList);
        }
    }

    private void fillItem(ViewHolder holder, final BillResult bill) {
        // 获取View
        RemoteImageView ivCarLog = (RoundedImageView) holder.getView(R.id.ivCarLog);
        TextView tvCarType = (TextView) holder.getView(R.id.tvCarType);
        TextView tvCarNumber = (TextView) holder.getView(R.id.tvCarNumber);
        ImageView ivGrade = (ImageView) holder.getView(R.id.ivGrade);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvState = (TextView) holder.getView(R.id.tvState);
        LinearLayout ll_project = (LinearLayout) holder.getView(R.id.ll_project);
        TextView tv_beizhu = (TextView) holder.getView(R.id.tv_beizhu);
        TextView tvPayAmount = (TextView) holder.getView(R.id.tvPayAmount);
        TextView tvInStore = (TextView) holder.getView(R.id.tvInStore);
        TextView tv_finish_time = (TextView) holder.getView(R.id.tv_finish_time);
        TextView tv_source_type = (TextView) holder.getView(R.id.tv_source_type);
        TextView tv_salesman = (TextView) holder.getView(R.id.tv_salesman);
        TextView tv_type = (TextView) holder.getView(R.id.tv_type);
        LinearLayout fl_background = (LinearLayout) holder.getView(R.id.fl_background);
        tvState.setVisibility(View.GONE);
        if (bill.sourceType != null) {
            tv_source_type.setVisibility(View.VISIBLE);
            tv_source_type.setText(bill.sourceType.name);
        }else{
            tv_source_type.setVisibility(View.INVISIBLE);
        }
        if(bill.creator != null) {
            tv_salesman.setText("接待：" + bill.creator.realName);
        }
        String type = DateUtils.formatDotDateTimeMinuteText(bill.dateCreated);

        tv_type.setText(type);

        // 车图标
        ivCarLog.showResource(R.drawable.picture_bz);
        if (bill.carInfo != null) {// 车信息
            ivCarLog.loadUrl(bill.carInfo.imagePath);
            // 车型或类型
            if (bill.carInfo.modelDetail != null) {
                tvCarType.setText(bill.carInfo.modelDetail.description);
            } else {
                if (!TextUtils.isEmpty(bill.carInfo.type)) {
                    tvCarType.setText(bill.carInfo.type);
                } else {
                    tvCarType.setText("");
                }
            }
            // 车牌号
            tvCarNumber.setText(bill.carInfo.carNumber);
            if (bill.carInfo.client != null) { // 车主
                tvName.setText(bill.carInfo.client.clientName);
                // 等级
                if (bill.carInfo.client.clientLevelOption != null
                        && !TextUtils
                                .isEmpty(bill.carInfo.client.clientLevelOption.value)) {
                    ivGrade.setVisibility(View.VISIBLE);
                    // Level values "0", "1" and "2" map to icons level_1 to level_3. Any other
                    // value hides the icon.
                    if ("0".equals(bill.carInfo.client.clientLevelOption.value)) {
                        ivGrade.setImageResource(R.drawable.level_1);
                    } else if ("1"
                            .equals(bill.carInfo.client.clientLevelOption.value)) {
                        ivGrade.setImageResource(R.drawable.level_2);
                    } else if ("2"
                            .equals(bill.carInfo.client.clientLevelOption.value)) {
                        ivGrade.setImageResource(R.drawable.level_3);
                    } else {
                        ivGrade.setVisibility(View.GONE);
                    }
                } else {
                    ivGrade.setVisibility(View.GONE);
                }
            } else {
                tvName.setText("");
                ivGrade.setVisibility(View.GONE);
            }
        } else {
            tvCarType.setText("");
            tvCarNumber.setText("");
            tvName.setText("");
            ivGrade.setVisibility(View.GONE);
        }
        // 状态
        if (bill.state != null) {
            tvState.setText(bill.state.getDesc());
            if ("0".equals(bill.state.getValue())) {
                tvState.setTextColor(Color.parseColor("#FF9900"));
            } else if ("1".equals(bill.state.getValue())) {
                tvState.setTextColor(Color.parseColor("#2BDD57"));
            } else if ("2".equals(bill.state.getValue())) {
                tvState.setTextColor(Color.parseColor("#147DFA"));
            } else if ("3".equals(bill.state.getValue())) {
                tvState.setText(getResources().getString(R.string.finish_pay));
                tvState.setTextColor(Color.parseColor("#888C90"));
            }
        }
        if (TextUtils.isEmpty(bill.serviceCategoryNames)) {// 服务
            ll_project.setVisibility(View.GONE);
        } else {
            // A reused row still holds the previous bill's service tags, so they are cleared
            // before the new ones are added.
            ll_project.removeAllViews();
            // Service names arrive as one string joined by "、". Each part becomes its own tag
            // view.
            String[] projects = bill.serviceCategoryNames.split("、");
            ll_project.setVisibility(View.VISIBLE);
            if (projects != null && projects.length > 0) {
                for (int i = 0; i < projects.length; i++) {
                    String name = projects[i];
                    View view = LayoutInflater.from(activity).inflate(
                            R.layout.bill_list_project, null);
                    TextView tvProjectTitle = (TextView) view
                            .findViewById(R.id.tvProjectTitle);
                    tvProjectTitle.setText(name);
                    ll_project.addView(view);
                }
            }
        }

        // 备注
        if (!TextUtils.isEmpty(bill.remark)) {
            tv_beizhu.setText("嘱咐：" + bill.remark);
        } else {
            tv_beizhu.setText("嘱咐：无");
        }
        // 在店等
        if (bill.waitInStore) {
            tvInStore.setText("在店等，");
        } else {
            tvInStore.setText("不在店等，");
        }
        // 预约完工时间
        if (!TextUtils.isEmpty(bill.planFinishTime)) {
            // Expects "yyyy-MM-dd HH:mm" and shows it as "MM.dd HH:mm" without the year. A value
            // without a space, or with a date that has no two dashes, throws an out-of-bounds
            // exception.
            String[] arr = bill.planFinishTime.split(" ");// 格式：yyyy-MM-dd HH:mm
            String[] dateArr = arr[0].split("-");
            String[] timeArr = arr[1].split(":");
            tv_finish_time.setText(dateArr[1] + "."+ dateArr[2] +" " + timeArr[0] + ":" + timeArr[1]);
        } else {
            tv_finish_time.setText("无");
        }

        tvPayAmount.setText("¥" + bill.paid);

        // item点击，跳到对应单据
        fl_background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BillDetailResult billDetail = new BillDetailResult();
                billDetail.billId = bill.billId;
                ActivityNavigator.openReceptionRecordDetail(activity,
                        billDetail, false, false,true);
            }
        });
    }

    private void initDefaults() {
        initDate();
    }

    private void setListener() {
        // BOTH enables pull-down to refresh and pull-up to load more on the same list.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
    }

    private void initDate() {
        Calendar c = Calendar.getInstance();// 获得当前日期
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is why month + 1 is padded below.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        date = year + "/" + DateUtils.padTwoDigits(month + 1) + "/"
                + DateUtils.padTwoDigits(day);
    }

    private void requestBills() {
        BillListRequest request = new BillListRequest();
        request.key = "";
        if (!TextUtils.isEmpty(state)) {
            request.states = new ArrayList<String>();
            request.states.add(state);
        }
        if (!TextUtils.isEmpty(queryDate)) {
            // A query date covers the whole day, from 00:00:00 through 23:59:59.
            request.startTime = queryDate + " 00:00:00";
            request.endTime = queryDate + " 23:59:59";
        }
        // Offset paging with a page size of 10. For example, page 2 requests rows 20 to 29.
        request.start = page * 10;
        request.max = 10;
        request.category = new Category();

        loadTask = new BillListTask(activity,
                new TaskListener<ResponseResult<CommonRowsResult<BillResult>>>() {
                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPreExecute() {
                        // The full loading layout appears only for the first page. Later pages
                        // rely on the pull-to-refresh footer.
                        if (page == 0) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                        // This flag is what the pull-up guard checks. It is cleared in
                        // onPostExecute.
                        loading = true;
                    }

                    @Override
                    public void onPostExecute(
                                              ResponseResult<CommonRowsResult<BillResult>> result) {
                        loadingLayout.setVisibility(View.GONE);
                        loading = false;
                        listView.onRefreshComplete();
                        boolean success = true;
                        // Without a result, the server-exception text is shown. Otherwise the
                        // server's own message is used.
                        String tips = activity
                                .getString(R.string.server_exception);
                        if (result != null) {
                            tips = result.msg;
                            if (result.success) {
                                // The page advances on any successful response, including one with
                                // no rows.
                                page++;
                                String total = result.resultObject.total;
                                if (result.resultObject.rows == null
                                        || result.resultObject.rows == null
                                        || result.resultObject.rows.size() <= 0) {
                                    // An empty page after earlier rows means the end was reached
                                    // only when the adapter count equals the total. Here total
                                    // must be a decimal integer string.
                                    if (adapter != null
                                            && adapter.getCount() == Integer
                                                    .valueOf(total)) {
                                        Toast.makeText(activity, "没有更多了",
                                                       Toast.LENGTH_SHORT).show();
                                    } else {
                                        // No adapter yet means the first page was empty, so the
                                        // empty layout is shown.
                                        listView.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    List<BillResult> list = result.resultObject.rows;
                                    setBillList(list);
                                }
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }

                        if (!success) {
                            // A failure on the first page shows the empty layout. A failure on a
                            // later page keeps the rows already shown and only shows the toast.
                            if (page == 0) {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(activity, tips, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                });
        loadTask.setRequest(request);
        loadTask.execute();
    }

    /**
     * Clearing the adapter makes the next successful load replace the list instead of appending to
     * it.
     */
    public void init() {
        page = 0;
        adapter = null;
        requestBills();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_bill_list;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        initDefaults();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the two-minute timer whenever the fragment becomes visible. onPause() stops it.
        scheduleRefresh();
    }

    // 两分钟后自动刷新
    public void scheduleRefresh() {
        // Pending messages are removed first, so at most one refresh is ever queued. The delay is
        // 1000 * 60 * 2 = 120000 ms.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessageDelayed(1, 1000 * 60 * 2);
    }

    public void cancelRefresh() {
        refreshHandler.removeMessages(1);
    }
}
