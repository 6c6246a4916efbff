/*
 * Shows a paged history of rescue requests, fetched ten at a time by a background task, as a
 * pull-to-load-more list. initView records the host activity, binds the views, sets the pull
 * listener and asks for page 0. Each successful response advances pageIndex, and its rows either
 * build the adapter (first time) or are appended to it. Pulling up at the list end requests the
 * next page unless one is already in flight; the loading flag set by the pull is cleared when the
 * response arrives. Package-level static helpers read and write the fragment's fields from
 * outside.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.Operator;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.RescueDetail;
import com.jalvonex.supercarstore.model.RescueListRequest;
import com.jalvonex.supercarstore.model.RescueListResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.RescueListTask;
import app.util3.DateUtils;
import app.util3.NetworkUtils;

public class RescueListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = RescueListFragment.class.getSimpleName();
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    private Activity activity;
    /**
     * Number of pages already answered successfully; the next request starts at pageIndex * 10,
     * and 0 means nothing has loaded yet.
     */
    private int pageIndex = 0;
    /**
     * Null until the first non-empty page arrives; later pages are appended to this same adapter.
     */
    private ViewHolderAdapter<RescueDetail> adapter;
    /**
     * Set by a pull and cleared in onPostExecute, so a second pull during a request is ignored.
     */
    private boolean loading = false;

    @Override
    protected int getContentView() {
        return R.layout.rescue_list_fragment;
    }

    @Override
    public void onClick(View v) {

    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
    }

    private void init() {
        // The first page loads as soon as the view is set up, with no pull needed.
        requestRescueList();
    }

    /**
     * The first call creates the adapter with this list and attaches it to the list view; later
     * calls only append. It relies on activity and listView being set by initView.
     */
    private void showRescueList(List<RescueDetail> rescueList) {
        if (adapter != null) {
            adapter.addItems(rescueList);
        } else {
            adapter = new ViewHolderAdapter<RescueDetail>(activity, rescueList, R.layout.rescue_list_item) {
                @Override
                public void convert(ViewHolder vh, final RescueDetail rescue, int position) {
                    RemoteImageView logoIv = (RoundedImageView) vh.findView
                            (R.id.picture_iv);
                    TextView companyNameTx = (TextView) vh.findView(R.id.company_name_tx);
                    TextView carNumberTx = (TextView) vh.findView(R.id.car_number_tx);
                    TextView carTypeTx = (TextView) vh.findView(R.id.car_type_tx);
                    TextView carPositionTx = (TextView) vh.findView(R.id.car_position_tx);
                    TextView phoneTx = (TextView) vh.findView(R.id.phone_tx);
                    TextView commitTimeTx = (TextView) vh.findView(R.id.commit_time_tx);
                    final TextView rescueTimeTx = (TextView) vh.findView(R.id.rescue_time_tx);
                    final TextView rescueOperatorTx = (TextView) vh.findView(R.id.operator_tx);
                    LinearLayout rescue_info_divider = (LinearLayout) vh.findView(R.id
                            .divider);
                    //图片地址
                    logoIv.showResource(R.drawable.remote_image_default);
                    logoIv.loadUrl(rescue.imagePath);
                    //提交时间
                    if (!TextUtils.isEmpty(rescue.commitTime)) {
                        commitTimeTx.setText(DateUtils.formatDotDateTimeMinute(rescue.commitTime));
                    } else {
                        commitTimeTx.setText("");
                    }
                    //联系电话
                    phoneTx.setText(rescue.contactPhone);
                    //车型
                    if (rescue.modelDetail != null) {
                        if (rescue.modelDetail.logo != null) {
                            companyNameTx.setText(rescue.modelDetail.logo.name);
                        } else {
                            companyNameTx.setText("");
                        }
                    } else {
                        if (!TextUtils.isEmpty(rescue.type)) {
                            companyNameTx.setText(rescue.type);
                        } else {
                            companyNameTx.setText("");
                        }
                    }
                    //车牌号
                    carNumberTx.setText(rescue.carNumber);
                    // 位置
                    if (rescue.position != null) {
                        carPositionTx.setText(rescue.position.desc);
                    } else {
                        carPositionTx.setText("");
                    }
                    // Tapping the phone number dials contactPhone through the host activity.
                    phoneTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NetworkUtils.callPhone(getHostActivity(RescueListFragment.this), "", rescue.contactPhone);
                        }
                    });
                    //状态
                    State rescueStateOption = rescue.rescueStateOption;
                    // State value "3" shows only its description and hides rescue time and
                    // operator. INVISIBLE keeps their space. Other states, and a missing state,
                    // fill and show both fields; the explicit VISIBLE undoes a hide left by a
                    // reused row.
                    if (rescueStateOption != null) {
                        if ("3".equals(rescueStateOption.getValue())) {
                            carTypeTx.setText(rescueStateOption.getDesc());
                            //救援时间
                            rescueTimeTx.setVisibility(View.INVISIBLE);
                            //救援人员
                            rescueOperatorTx.setVisibility(View.INVISIBLE);
                        } else {
                            carTypeTx.setText(rescueStateOption.getDesc());
                            //救援时间
                            if (!TextUtils.isEmpty(rescue.rescueTime)) {
                                rescueTimeTx.setText(DateUtils.formatDotDateTimeMinute(rescue
                                        .rescueTime));
                            } else {
                                rescueTimeTx.setText("");
                            }
                            //救援人员
                            if (rescue.operator != null) {
                                rescueOperatorTx.setText(rescue.operator.realName);
                            } else {
                                rescueOperatorTx.setText("");
                            }
                            rescueTimeTx.setVisibility(View.VISIBLE);
                            rescueOperatorTx.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //救援时间
                        if (!TextUtils.isEmpty(rescue.rescueTime)) {
                            rescueTimeTx.setText(DateUtils.formatDotDateTimeMinute(rescue.rescueTime));
                        } else {
                            rescueTimeTx.setText("");
                        }
                        //救援人员
                        if (rescue.operator != null) {
                            rescueOperatorTx.setText(rescue.operator.realName);
                        } else {
                            rescueOperatorTx.setText("");
                        }
                        rescueTimeTx.setVisibility(View.VISIBLE);
                        rescueOperatorTx.setVisibility(View.VISIBLE);
                    }
                }
            };
            listView.setAdapter(adapter);
        }
    }

    //请求救援接口
    private void requestRescueList() {
        // Pages are fixed at 10 rows, e.g. pageIndex 2 asks for rows from offset 20, max 10.
        int start = pageIndex * 10;
        RescueListRequest rescueListRequest = new RescueListRequest();
        rescueListRequest.start = start;
        rescueListRequest.max = 10;
        rescueListRequest.listHistory = true;
        RescueListTask rescueListTask = new RescueListTask(activity, new TaskListener<ResponseResult<RescueListResult>>() {
            @Override
            public void onPreExecute() {
                // The full loading layout appears only for the first page; later pages show the
                // pull indicator instead.
                emptyLayout.setVisibility(View.GONE);
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<RescueListResult> result) {
                // Every response, failed or not, ends the pull animation and clears the flag so
                // the next pull can request again.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean requestSuccess = false;
                // The generic failure text is kept only when no result arrived; otherwise the
                // server's msg is used.
                String msg = getHostActivity(RescueListFragment.this).getString(R.string.handle_failed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        requestSuccess = true;
                        // The page counter advances on any success, including a page with no rows.
                        pageIndex += 1;
                        // total arrives as a string and is parsed only when the page is empty.
                        String total = result.resultObject != null ? result.resultObject.total : null;
                        if (result.resultObject != null && result.resultObject.rows.size() > 0) {
                            List<RescueDetail> rescueDetailList = result.resultObject.rows;
                            showRescueList(rescueDetailList);
                        } else if (adapter != null && total != null && adapter.getCount() == Integer.
                                valueOf(total).intValue()) {
                            Toast.makeText(getHostActivity(RescueListFragment.this), "没有更多了", Toast.LENGTH_SHORT).show();
                        } else {
                            // Reached when no adapter exists yet or the shown count differs from
                            // total; the empty layout then replaces the list.
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
                // A failure on the first page also swaps in the empty layout; on later pages rows
                // already shown stay. The toast shows either way.
                if (!requestSuccess) {
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    Toast.makeText(getHostActivity(RescueListFragment.this), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        rescueListTask.setRequest(rescueListRequest);
        rescueListTask.execute();
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase
            .OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Ignores pulls while a request is pending; otherwise it marks loading and fetches the
            // page after the last successful one.
            if (isLoading(RescueListFragment.this)) {
                return;
            }
            setLoading(RescueListFragment.this, true);

            loadNextPage(RescueListFragment.this);
        }
    };

    private void setListener() {
        // Only pulling past the bottom of the list triggers the listener, so it works as load-more
        // rather than refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void initView(View view) {
        // Captured first because the request task, the adapter and the toasts all use this
        // activity.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * Static accessors expose the fragment's private state to package code; setPageIndex and
     * setLoading change paging directly, and loadNextPage issues a request without checking the
     * loading flag.
     */
    static ViewHolderAdapter getAdapter(RescueListFragment fragment) {
        return fragment.adapter;
    }

    static PullToRefreshListView getListView(RescueListFragment fragment) {
        return fragment.listView;
    }

    static LinearLayout getEmptyLayout(RescueListFragment fragment) {
        return fragment.emptyLayout;
    }

    static LinearLayout getLoadingLayout(RescueListFragment fragment) {
        return fragment.loadingLayout;
    }

    static Activity getHostActivity(RescueListFragment fragment) {
        return fragment.activity;
    }

    static boolean isLoading(RescueListFragment fragment) {
        return fragment.loading;
    }

    static int getPageIndex(RescueListFragment fragment) {
        return fragment.pageIndex;
    }

    static void setLoading(RescueListFragment fragment, boolean value) {
        fragment.loading = value;
    }

    static void setPageIndex(RescueListFragment fragment, int value) {
        fragment.pageIndex = value;
    }

    static void showRescueListOf(RescueListFragment fragment, List list) {
        fragment.showRescueList(list);
    }

    static void loadNextPage(RescueListFragment fragment) {
        fragment.requestRescueList();
    }
}
