/*
 * Shows a paged list of member card records for a date range taken from the host activity's intent
 * extras, ten rows per request. The first page loads when the view is set up; pulling up from the
 * bottom loads the next one. Each response either appends rows to a single adapter, shows the
 * empty layout, or shows a toast, and the page counter advances only after a successful response.
 * Tapping a row opens that record's bill detail, but only when the stored permission set holds the
 * required code.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import org.android.tools.Toast.ToastUtils;
import permission.LocalStore;
import app.task2.MemberCardBillListTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

public class MemberRecordDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = MemberRecordDetailFragment.class.getSimpleName();

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;

    /**
     * 记录列表
     */
    private PullToRefreshListView listView;

    /**
     * 信息list
     */
    private ViewHolderAdapter<MemberRecordDetail> adapter;

    private Activity activity;

    /**
     * Only the date part is held here; requestRecords appends the start and end times of day.
     */
    private String startTime;//起始时间
    private String endTime;//结束时间

    /**
     * 分页
     */
    private int pageIndex = 0;

    /**
     * 上拉加载监听
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        // A pull-up during a request is dropped. pageIndex only advances when a response arrives,
        // so a second request now would fetch the same page again.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) {
                return;
            }
            requestRecords();
        }
    };

    /**
     * 列表item点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is shifted down by one before lookup, so list position 1 maps
            // to the adapter's first record.
            MemberRecordDetail record = adapter.getItem(position - 1);
            if (record == null) {
                return;
            }
            BillDetailResult billDetailResult = new BillDetailResult();
            billDetailResult.billId = record.billId;
            // Navigation depends on the code "224" being in the stored permission set. Without it
            // only a toast is shown and no activity opens.
            if (LocalStore.getAclSet().contains("224")) {
                ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetailResult, false);
            } else {
                ToastUtils.showSampleToast(activity, "无权限");
            }
        }
    };

    /**
     * 是否正在加载记录
     */
    private boolean loading = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_detail_record;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView(View view) {
        // The order matters: the fields used by setListener and init are filled in by findViews,
        // and init reads the intent through activity.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingId);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyId);
        listView = (PullToRefreshListView) view.findViewById(R.id.listviewId);
    }

    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        // resetPaging runs before the first request so that the first page starts at 0 and creates
        // a fresh adapter.
        resetPaging();
        requestRecords();
    }

    /**
     * The first successful page creates the adapter around its list and attaches it to the list
     * view. Later pages are passed to addItems on that same adapter, so the rows keep growing
     * across pages.
     */
    private void bindRecords(final List<MemberRecordDetail> records) {
        if (adapter != null) {
            adapter.addItems(records);
        } else {
            adapter = new ViewHolderAdapter<MemberRecordDetail>(activity, records,
                    R.layout.item_fragment_member_detail_record) {
                @Override
                public void convert(ViewHolder holder, MemberRecordDetail record, int position) {
                    //会员卡名称
                    TextView tvMemberName = (TextView) holder.findView(R.id.tv_member_name);
                    //会员名称
                    TextView tvUserName = (TextView) holder.findView(R.id.tv_user_name);
                    //消费金额
                    TextView currentAmount = (TextView) holder.findView(R.id.currentAmount);
                    //记录类型
                    TextView type = (TextView) holder.findView(R.id.type);
                    //消费时间
                    TextView consumeTime = (TextView) holder.findView(R.id.consumeTime);
                    View topLine = holder.findView(R.id.topLine);
                    View bottomLine = holder.findView(R.id.bottomLine);
                    // The divider choice compares against the size of the list passed when the
                    // adapter was created. A matching position gets only the bottom line, and
                    // every other row gets only the top line.
                    if (position == records.size() - 1) {
                        topLine.setVisibility(View.GONE);
                        bottomLine.setVisibility(View.VISIBLE);
                    } else {
                        topLine.setVisibility(View.VISIBLE);
                        bottomLine.setVisibility(View.GONE);
                    }
                    if (record.memberCard != null) {
                        tvMemberName.setText(record.memberCard.cardName);
                        if (record.memberCard.cardHolder != null) {
                            tvUserName.setText(record.memberCard.cardHolder.clientName);
                        }
                    }
                    // An empty or null consumePrice shows "¥0" rather than leaving the amount
                    // blank.
                    if (!TextUtils.isEmpty(record.consumePrice)) {
                        currentAmount.setText("¥" + DecimalUtils.stripTrailingZeros(record.consumePrice));
                    } else {
                        currentAmount.setText("¥0");
                    }
                    // A missing type or an empty checkDate leaves that text view as it is.
                    if (record.operationTypeOption != null) {
                        type.setText(record.operationTypeOption.getDesc());
                    }
                    if (!TextUtils.isEmpty(record.checkDate)) {
                        consumeTime.setText(DateUtils.formatDotDateTimeMinute(record.checkDate));
                    }
                }
            };
            listView.setAdapter(adapter);
        }
    }

    private void requestRecords() {
        // The offset is pageIndex times the page size. For example, pageIndex 2 gives start 20 and
        // max 10, which asks for rows 20 to 29.
        final int start = pageIndex * 10;
        MemberRecordDetailRequest req = new MemberRecordDetailRequest();
        req.start = start;
        req.max = 10;
        req.operationTypes = new int[]{5, 8};
        // Padding the dates to the start and end of day makes the range include every record on
        // both boundary days.
        req.startTime = startTime + " 00:00:00";
        req.endTime = endTime + " 23:59:59";
        MemberCardBillListTask memberInfoTask = new MemberCardBillListTask(activity,
                new TaskListener<ResponseResult<MemberRecordDetailResult>>() {
                    @Override
                    public void onPreExecute() {
                        // The full loading layout shows only for the first page. Later pages rely
                        // on the pull-to-refresh indicator.
                        if (pageIndex == 0) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                        emptyLayout.setVisibility(View.GONE);
                        loading = true;
                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
                        // The loading layout and refresh animation are cleared on every response,
                        // including failures and null results.
                        loadingLayout.setVisibility(View.GONE);
                        // 停止刷新动画
                        listView.onRefreshComplete();
                        loading = false;
                        boolean success = false;
                        // The hint is the server message when a result exists, otherwise a generic
                        // load-error string. It is shown only if the request did not succeed.
                        String hint = activity.getString(R.string.load_data_error);
                        if (result != null) {
                            hint = result.msg;
                            success = result.success;
                        }
                        if (success) {// 顺利获取到数据
                            // The counter advances on any success, even one with no rows.
                            pageIndex++;
                            String total = result.resultObject == null ? null : result.resultObject.total;
                            if (result.resultObject == null || result.resultObject.rows.size() <= 0) {
                                //没有获取到数据
                                if (adapter == null || (total != null && adapter.getCount() != Integer.valueOf(total))) {
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                bindRecords(result.resultObject.rows);
                            }
                        }
                        if (!success) {
                            // The empty layout replaces the loader only when nothing has loaded
                            // yet. Rows already shown stay visible, and only the toast appears.
                            if (pageIndex == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                            Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        memberInfoTask.setMemberRecordRequest(req);
        memberInfoTask.execute();
    }

    /**
     * 恢复至初始页面
     */
    private void resetPaging() {
        // Clearing the adapter makes the next bindRecords build a new one instead of appending to
        // old rows.
        pageIndex = 0;
        adapter = null;
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void setListener() {
        // 设置刷新模式：上拉加载
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);// 设置刷新的监听

        listView.setOnItemClickListener(itemClickListener);
    }

}
