/*
 * Lists picking bills still waiting to be picked, 10 per page, searchable by car number. initView
 * binds the views and listeners and calls init, which sets the search hint, resets paging and the
 * adapter, and runs loadData. loadData sends a ListWaitPickingBillRequest through
 * WaitPickingBillTask, and the task's callback appends rows through bindList. The total goes to
 * the TitleListener given to the constructor, but only while the search box is empty. The loading
 * flag and loadTask are shared with the search listeners, which cancel a running request before
 * restarting, and pulling from the list's end loads the next page.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.InventoryWaitPickingMaterialAct;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.WaitPickingBillTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import com.jalvonex.supercarstore.model.ListWaitPickingBillRequest;
import com.jalvonex.supercarstore.model.WaitPickingBillDetail;
import com.jalvonex.supercarstore.model.WaitPickingBillResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.List;

/**
 * Turns off the lint check for fragments that have a non-default constructor; the constructor here
 * takes the title callback.
 */
@SuppressLint("ValidFragment")
public class WaitPickingFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = WaitPickingFragment.class.getSimpleName();
    private Activity activity;
    private ClearEditTextForSearch searchEdit;
    private PullToRefreshListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    /**
     * True from onPreExecute until onPostExecute. It makes a second pull do nothing and tells the
     * search listeners whether loadTask has to be cancelled.
     */
    private boolean loading = false;
    /**
     * Task from the latest loadData call; it is cancelled only while loading is true, which
     * happens only after it has been assigned.
     */
    private WaitPickingBillTask loadTask;
    private ViewHolderAdapter<WaitPickingBillDetail> adapter;
    /**
     * Gets the bill total for the title. onPostExecute calls it without a null check, so it has to
     * be non-null.
     */
    private InventoryWaitPickingMaterialAct.TitleListener callback;

    /**
     * 搜索内容变化时重新加载数据
     */
    private void resetAndLoad() {

        if (TextUtils.isEmpty(searchEdit.getSearchText().toString())) {
            init();
        } else {
            init();
        }

    }

    public WaitPickingFragment(InventoryWaitPickingMaterialAct.TitleListener callback) {
        this.callback = callback;
    }

    private ClearEditTextForSearch.OnSearchTextChangedListener textWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onSearchTextChanged(Editable editable) {
            // Each reported change of the search text cancels any running request and restarts
            // from page zero with the new car number.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            resetAndLoad();
        }
    };

    @Override
    public void onClick(View v) {

    }

    private void findViews(View v) {
        searchEdit = (ClearEditTextForSearch) v.findViewById(R.id.search_edit);
        listView = (PullToRefreshListView) v.findViewById(R.id.list);
        emptyLayout = (LinearLayout) v.findViewById(R.id.empty_layout);
        loadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
    }

    /**
     * Appends a page to the current adapter and refreshes it. For the first rows after init, it
     * instead builds a new adapter over result and attaches it.
     */
    private void bindList(List<WaitPickingBillDetail> result) {
        if (adapter != null) {
            adapter.addItems(result);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ViewHolderAdapter<WaitPickingBillDetail>(activity, result, R.layout.item_picking_bill_layout) {

                @Override
                public void convert(ViewHolder holder, final WaitPickingBillDetail detail, int position) {
                    LinearLayout llRoot = (LinearLayout) holder.findView(R.id.ll_root);
                    RemoteImageView civHead = (RoundedImageView) holder.findView(R.id.civ_head);
                    TextView tvRealName = (TextView) holder.findView(R.id.tv_real_name);
                    TextView tvDate = (TextView) holder.findView(R.id.tv_date);
                    TextView tvCarNumber = (TextView) holder.findView(R.id.tv_car_number);
                    TextView tvModel = (TextView) holder.findView(R.id.tv_model);
                    TextView tvServiceCategory = (TextView) holder.findView(R.id.tv_serviceCategory);
                    TextView tvPickedNum = (TextView) holder.findView(R.id.tv_pickedNum);
                    TextView tvWaitPickNum = (TextView) holder.findView(R.id.tv_waitPickNum);
                    View divider = holder.findView(R.id.divider);
                    View viewLine = holder.findView(R.id.view_line);
                    View viewFooter = holder.findView(R.id.view_footer);

                    // The default head is shown before loadUrl, so a recycled row shows it instead
                    // of another person's photo; without a headIcon, the default stays.
                    if (!TextUtils.isEmpty(detail.headIcon)) {
                        civHead.showResource(R.drawable.def_personhead_img);
                        civHead.loadUrl(detail.headIcon);
                    } else {
                        civHead.showResource(R.drawable.def_personhead_img);
                    }
                    // The row whose position is the last index of result, the list this adapter
                    // was built from, hides its divider and shows the bottom line and footer;
                    // every other row does the opposite.
                    if (position == result.size() - 1) {
                        divider.setVisibility(View.GONE);
                        viewLine.setVisibility(View.VISIBLE);
                        viewFooter.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.GONE);
                        viewFooter.setVisibility(View.GONE);
                    }
                    tvServiceCategory.setText(detail.serviceCategoryNames);

                    if (detail.realName != null) {
                        tvRealName.setText(detail.realName);
                    } else {
                        tvRealName.setText("");
                    }
                    if (!TextUtils.isEmpty(detail.dateCreated)) {
                        tvDate.setText(DateUtils.formatShortDateTime(detail.dateCreated));
                    } else {
                        tvDate.setText("");
                    }
                    // Picked and waiting counts go through Float.valueOf and
                    // DecimalUtils.formatFloat.
                    tvPickedNum.setText(DecimalUtils.formatFloat(Float.valueOf(detail.pickedNum)));
                    tvWaitPickNum.setText(DecimalUtils.formatFloat(Float.valueOf(detail.waitPickNum)));
                    if (!TextUtils.isEmpty(detail.carNumber)) {
                        tvCarNumber.setText(detail.carNumber);
                    } else {
                        tvCarNumber.setText("");
                    }

                    if (detail.modelDetail != null) {
                        tvModel.setText(detail.modelDetail.description);
                    } else {
                        tvModel.setText("");
                    }
                    // Clicks are handled on the row root instead of through a list item listener.
                    // Each bind sets a new listener, so a recycled row opens the bill it now
                    // shows.
                    llRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openInventoryMaterialList(activity, null, detail, false);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }

    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(textWatcher);
        // Only a pull up from the bottom fires refreshListener, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        emptyLayout.setOnClickListener(this);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // While a page is loading, a further pull is ignored; the running task's onPostExecute
            // calls onRefreshComplete, which ends the pull indicator.
            if (loading) {
                return;
            }
            loadData();
        }
    };

    /**
     * Zero-based page number; loadData sends start = pageIndex × 10. For example, pageIndex 1 asks
     * for the rows from offset 10.
     */
    private int pageIndex = 0;

    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            // The running request is cancelled and the flag cleared before init restarts from page
            // zero with the emptied search box.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            init();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.wait_picking_fragment;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        // Views have to be bound before listeners are attached and before init uses searchEdit and
        // the list.
        findViews(view);
        setListener();
        init();
    }

    private void loadData() {
        ListWaitPickingBillRequest request = new ListWaitPickingBillRequest();
        // The search text is sent as the car number filter.
        request.carNumber = searchEdit.getSearchText();
        // Ten rows per page: pageIndex 3 gives start 30 and max 10.
        request.start = pageIndex * 10;
        request.max = 10;
        // Both state filters are set to "0" on every request.
        request.materialBillState = "0";
        request.billState = "0";
        loadTask = new WaitPickingBillTask(activity, new TaskListener<ResponseResult<WaitPickingBillResult>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading view appears only for the first page; later pages show
                // the pull indicator instead.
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
            public void onPostExecute(ResponseResult<WaitPickingBillResult> result) {
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                boolean success = false;
                String msg = activity.getString(R.string.operate_failed);
                loading = false;
                if (result != null) {
                    // msg starts as the generic failure text and is replaced by the server message
                    // once a result arrives.
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // pageIndex goes up on every successful response, including one that
                        // returns no rows.
                        pageIndex++;
                        String total = result.resultObject.total;
                        // The title is updated only when the search box is empty, so a car-number
                        // search does not replace the count of the unsearched list.
                        if (!TextUtils.isEmpty(total) && TextUtils.isEmpty(searchEdit.getSearchText())) {
                            callback.onTitleChanged(total);
                        }
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            // The list is shown again here because an earlier empty result may
                            // have hidden it.
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            List<WaitPickingBillDetail> list = result.resultObject.rows;
                            bindList(list);

                        } else {
                            // No rows came back. If the list already holds bills, this was a page
                            // past the end. Otherwise the list is hidden and the empty view is
                            // shown.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                // init drops the adapter reference but leaves the old adapter on
                                // the list view, so the list is hidden here to keep earlier rows
                                // from showing next to the empty view.
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Failure handling sits inside the non-null check, so a null result only hides
                    // the loading view, with no toast. A failed first page shows the empty view.
                    if (!success) {
                        if (pageIndex == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        loadTask.setRequest(request);
        loadTask.execute();
    }

    /**
     * Resets paging and drops the adapter reference, so the next rows build a new adapter. The
     * loading view is not shown here; onPreExecute shows it for page zero.
     */
    public void init() {
        searchEdit.getEditText().setHint("搜索车牌号");
        pageIndex = 0;
        adapter = null;
        loadData();
    }
}
