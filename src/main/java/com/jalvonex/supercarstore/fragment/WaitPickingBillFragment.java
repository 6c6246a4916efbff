/*
 * Shows a paged list of bills waiting for material picking, filtered by the search box car number,
 * a state filter and an optional filter object with bill code and created and check date ranges.
 * initView binds views and listeners, sets the default state and calls init, which resets the page
 * counter and adapter and requests page 0; pulling up from the end loads the next ten rows.
 * Editing or clearing the search box cancels any running task and restarts from page 0, and
 * setFilter adopts a filter object. Each successful response also updates the picked and cost
 * totals and, while the search box is empty, reports the total to the callback given to the
 * constructor.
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

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.InventoryPickedMaterialAct;
import com.jalvonex.supercarstore.model.FilterSelectPickedMaterialListInfo;
import com.jalvonex.supercarstore.model.ListWaitPickingBillRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.WaitPickingBillDetail;
import com.jalvonex.supercarstore.model.WaitPickingBillResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import permission.LocalStore;
import app.task2.WaitPickingBillTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

/**
 * 待领料单据
 */
@SuppressLint("ValidFragment")
public class WaitPickingBillFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = WaitPickingBillFragment.class.getSimpleName();
    private Activity activity;

    private ClearEditTextForSearch searchView;
    private LinearLayout filterLayout;
    private TextView headerText;
    private TextView pickedTotalView;
    private TextView costTotalView;
    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    private LinearLayout loadingView;

    /**
     * The selected bill state; "-1" (set by ensureDefaultState) means no state is sent, and
     * setFilter replaces it with the filter's billState.
     */
    private State stateFilter;
    // 仓库领料单筛选条件
    private FilterSelectPickedMaterialListInfo filter;

    /**
     * The most recent task, kept so a search change or clear can cancel it while it is loading.
     */
    private WaitPickingBillTask task;
    private ViewHolderAdapter<WaitPickingBillDetail> adapter;

    /**
     * Pull-up handler: it is ignored while a request runs and otherwise loads the next page.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) {
                return;
            }
            requestPage();
        }
    };

    /**
     * Set in onPreExecute and cleared in onPostExecute, or when the search listeners cancel the
     * task.
     */
    private boolean loading = false;
    /**
     * Receives the total from each successful response while the search box is empty.
     */
    private InventoryPickedMaterialAct.OnMaterialPickedListener callback;
    private ClearEditTextForSearch.OnSearchTextChangedListener searchWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onSearchTextChanged(Editable editable) {
            // 筛选条件里面的车牌号跟随搜索框
            if (filter != null) {
                // The filter's car number tracks the search text because requestPage sends
                // filter.carNumber instead of the box's text whenever a filter exists.
                filter.carNumber = searchView.getSearchText();
            }
            if (loading) {
                // The running request is cancelled and loading is cleared before restarting from
                // page 0, since the refresh listener checks that flag.
                task.cancel(true);
                loading = false;
            }
            reloadOnSearch();
        }
    };
    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // 清理筛选条件里面的车牌号，优先搜索框
            if (filter != null && !TextUtils.isEmpty(filter.carNumber)) {
                // 去掉之前的条件
                filter.carNumber = "";
            }
            if (loading) {
                task.cancel(true);
                loading = false;
            }
            // Restarts from page 0 with the emptied search box and the filter's car number
            // cleared.
            init();
        }
    };
    private int page = 0;

    /**
     * The callback must not be null, since onPostExecute calls it directly when a total arrives
     * while the search box is empty.
     */
    public WaitPickingBillFragment(InventoryPickedMaterialAct.OnMaterialPickedListener callback) {
        this.callback = callback;
    }

    private void findViews(View v) {
        searchView = (ClearEditTextForSearch) v.findViewById(R.id.et_search);
        filterLayout = (LinearLayout) v.findViewById(R.id.ll_filter);
        headerText = (TextView) v.findViewById(R.id.tv_stock_pickup_delivery_bill);
        pickedTotalView = (TextView) v.findViewById(R.id.tv_picked_amount);
        costTotalView = (TextView) v.findViewById(R.id.tv_cost_total);
        listView = (PullToRefreshListView) v.findViewById(R.id.lv_purchase_bill);
        emptyView = (LinearLayout) v.findViewById(R.id.ll_empty_view);
        loadingView = (LinearLayout) v.findViewById(R.id.ll_loading_layout);
    }

    /**
     * Pull-up from the end is the paging gesture; the filter row and the empty view route taps to
     * onClick, where only the filter row acts.
     */
    private void setListener() {
        searchView.setOnClearListener(searchClearListener);
        searchView.setOnSearchTextChangedListener(searchWatcher);
        filterLayout.setOnClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        emptyView.setOnClickListener(this);
    }

    /**
     * The first call after init builds a new adapter and attaches it; later calls append the rows
     * and notify the adapter of the change.
     */
    private void showRecords(final List<WaitPickingBillDetail> records) {
        if (adapter != null) {
            adapter.addItems(records);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ViewHolderAdapter<WaitPickingBillDetail>(activity, records, R.layout.user_bill_item) {

                @Override
                public void convert(ViewHolder holder, final WaitPickingBillDetail item, int position) {
                    LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_root);
                    RemoteImageView associatedImageView = (RoundedImageView) holder.findView(R.id.iv_associated_image);
                    TextView realNameView = (TextView) holder.findView(R.id.tv_real_name);
                    TextView dateCreatedView = (TextView) holder.findView(R.id.tv_date_created);
                    TextView carNumberView = (TextView) holder.findView(R.id.tv_car_number);
                    TextView modelDetailView = (TextView) holder.findView(R.id.tv_model_detail);
                    TextView stateOptionView = (TextView) holder.findView(R.id.tv_state_option);
                    TextView serviceCategoryNamesView = (TextView) holder.findView(R.id.tv_service_category_names);
                    TextView pickedNumView = (TextView) holder.findView(R.id.tv_picked_num);
                    TextView pickedCostPriceView = (TextView) holder.findView(R.id.tv_picked_cost_price);
                    View lineView = holder.findView(R.id.divider);
                    View lineView2 = holder.findView(R.id.line);
                    View bottomView = holder.findView(R.id.ll_bottom_line);

                    // The default photo is set in both branches; with a headIcon it is set before
                    // loadUrl is called.
                    if (!TextUtils.isEmpty(item.headIcon)) {
                        associatedImageView.showResource(R.drawable.user_default_photo);
                        associatedImageView.loadUrl(item.headIcon);
                    } else {
                        associatedImageView.showResource(R.drawable.user_default_photo);
                    }

                    // The row at the last index of records shows the closing line and bottom block
                    // and hides the divider; other rows do the reverse.
                    if (position == records.size() - 1) {
                        lineView.setVisibility(View.GONE);
                        lineView2.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                    } else {
                        lineView.setVisibility(View.VISIBLE);
                        lineView2.setVisibility(View.GONE);
                        bottomView.setVisibility(View.GONE);
                    }

                    // Each text field is set on every bind, to an empty string when data is
                    // missing, so a reused row does not keep another item's text.
                    State stateOption = item.stateOption;
                    if (stateOption != null) {
                        stateOptionView.setText(stateOption.getDesc());
                    } else {
                        stateOptionView.setText("");
                    }

                    serviceCategoryNamesView.setText(item.serviceCategoryNames);

                    String realName = item.realName;
                    if (realName != null) {
                        realNameView.setText(realName);
                    } else {
                        realNameView.setText("");
                    }

                    if (!TextUtils.isEmpty(item.dateCreated)) {
                        String value = DateUtils.formatShortDateTime(item.dateCreated);
                        dateCreatedView.setText(value);
                    } else {
                        dateCreatedView.setText("");
                    }

                    // The picked count goes through DecimalUtils.formatFloat and gets a trailing
                    // comma, ahead of the cost text.
                    pickedNumView.setText(DecimalUtils.formatFloat(Float.valueOf(item.pickedNum)) + ",");
                    // The cost price is shown only when LocalStore's ACL set contains "169";
                    // otherwise it is masked as ¥***, and the header cost total follows the same
                    // rule.
                    if (LocalStore.getAclSet().contains("169")) {
                        String value = "¥" + item.pickedCostPrice;
                        pickedCostPriceView.setText(value);
                    } else {
                        pickedCostPriceView.setText("¥***");
                    }

                    if (!TextUtils.isEmpty(item.carNumber)) {
                        carNumberView.setText(item.carNumber);
                    } else {
                        carNumberView.setText("");
                    }
                    if (item.modelDetail != null) {
                        modelDetailView.setText(item.modelDetail.description);
                    } else {
                        modelDetailView.setText("");
                    }

                    // A click on the row opens the material list for that bill, passing null, the
                    // item and false.
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openInventoryMaterialList(activity, null, item, false);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * Seeds stateFilter with the "-1" all option only when none is set, so a state adopted from a
     * filter is kept.
     */
    private void ensureDefaultState() {
        if (stateFilter == null) {
            stateFilter = new State();
            stateFilter.value = "-1";
            stateFilter.desc = "全部";
        }
    }

    private void requestPage() {
        ListWaitPickingBillRequest request = new ListWaitPickingBillRequest();
        // The offset is page times ten: page 0 starts at 0 and page 3 at 30.
        String carNumber = searchView.getSearchText();
        request.carNumber = carNumber;
        request.start = page * 10;
        request.max = 10;
        // materialBillState is always "1", while billState is sent only for a chosen state other
        // than "-1".
        request.materialBillState = "1";
        if (stateFilter != null && !"-1".equals(stateFilter.getValue())) {
            request.billState = stateFilter.getValue();
        }
        // With a filter, its car number overrides the search text read above, and each date bound
        // is widened to the whole day: start dates get 00:00:00 and end dates 23:59:59, while
        // empty bounds are left unset.
        if (filter != null) {
            request.carNumber = filter.carNumber;
            request.billCode = filter.billCode;

            if (!TextUtils.isEmpty(filter.createdStartTime)) {
                request.createdStartTime = filter.createdStartTime + " 00:00:00";
            }
            if (!TextUtils.isEmpty(filter.createdEndTime)) {
                request.createdEndTime = filter.createdEndTime + " 23:59:59";
            }
            if (!TextUtils.isEmpty(filter.checkDateStartTime)) {
                request.checkDateStartTime = filter.checkDateStartTime + " 00:00:00";
            }
            if (!TextUtils.isEmpty(filter.checkDateEndTime)) {
                request.checkDateEndTime = filter.checkDateEndTime + " 23:59:59";
            }
        }

        task = new WaitPickingBillTask(activity, new TaskListener<ResponseResult<WaitPickingBillResult>>() {

            @Override
            public void onPreExecute() {
                // Only the first page shows the loading view; the empty view is hidden for every
                // request.
                if (page == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<WaitPickingBillResult> result) {
                // The indicators and the loading flag are reset before the outcome is checked, so
                // any response leaves pull-up usable.
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();

                String failMessage = activity.getString(R.string.request_server_fail);
                loading = false;

                if (result != null) {
                    String errorMessage = result.msg;
                    boolean success = true;
                    if (result.success) {
                        // page rises on every successful response, including an empty one, so a
                        // failed request keeps its offset for the next try.
                        page++;
                        String total = result.resultObject.total;
                        if (!TextUtils.isEmpty(total)) {
                            // The total goes to the callback only while the search box is empty,
                            // so searching does not change the count it receives.
                            if (TextUtils.isEmpty(searchView.getSearchText())) {
                                callback.onMaterialPicked(total);
                            }
                        }
                        // The totals update only when the server sends a non-empty value; an empty
                        // value leaves the previous text in place.
                        if (!TextUtils.isEmpty(result.resultObject.pickedTotal)) {
                            String value = "已领总数：" + result.resultObject.pickedTotal;
                            pickedTotalView.setText(value);
                        }
                        if (LocalStore.getAclSet().contains("169")) {
                            if (!TextUtils.isEmpty(result.resultObject.costPriceTotal)) {
                                String value = "成本总额：¥" + result.resultObject.costPriceTotal;
                                costTotalView.setText(value);
                            }
                        } else {
                            String value = "成本总额：¥***";
                            costTotalView.setText(value);
                        }
                        // An empty page means end of data when the adapter already holds rows,
                        // which gets a toast. Otherwise the list is empty and the empty view
                        // replaces it.
                        if (result.resultObject.rows != null
                                && result.resultObject.rows.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            List<WaitPickingBillDetail> rows = result.resultObject.rows;
                            showRecords(rows);
                        } else {
                            // 是否已经加载完全部数据，如果是，Toast提醒
                            if (adapter != null
                                    && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        success = false;
                    }

                    // A failed first page shows the empty view; later failures keep the rows
                    // already shown and only toast the server's msg.
                    if (!success) {
                        if (page == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null result toasts the generic server failure text and, on the first page,
                    // also shows the empty view.
                    if (page == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, failMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Both branches restart from page 0 through init, whatever the search text is.
     */
    private void reloadOnSearch() {
        String value = searchView.getSearchText().toString();
        if (TextUtils.isEmpty(value)) {
            init();
            return;
        }
        init();
    }

    /**
     * Public entry point for a fresh load: dropping the adapter makes the next showRecords build
     * and attach a new one, so old rows are replaced rather than appended. It also resets the
     * search hint.
     */
    public void init() {
        searchView.getEditText().setHint("搜索车牌号");
        page = 0;
        adapter = null;
        requestPage();
    }

    @Override
    protected void initView(View v) {
        // The activity is set first because requestPage and the adapter use it as context;
        // ensureDefaultState runs before init so the first request sees the "-1" state.
        activity = getActivity();

        findViews(v);
        setListener();
        ensureDefaultState();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.material_picking_bill_layout;
    }

    /**
     * The filter row opens the filter screen. On the first tap a new filter is seeded with the
     * current state and search text; later taps reuse the same object with its earlier values.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_filter) {
            if (null == filter) {
                filter = new FilterSelectPickedMaterialListInfo();
                filter.billState = stateFilter;
                filter.carNumber = searchView.getEditText().getText().toString();
            }
            ActivityNavigator.openFilterSelectPickedMaterialList(activity, filter);
        }
    }

    /**
     * Adopts the filter's state and car number, shows the car number in the search box with the
     * cursor at the end (the box's text watcher then reloads), else reloads from page 0.
     */
    public void setFilter(FilterSelectPickedMaterialListInfo filter) {
        this.filter = filter;
        if (null != filter) {
            stateFilter = filter.billState;
            if (!TextUtils.isEmpty(filter.carNumber)) {
                searchView.getEditText().setText(this.filter.carNumber);
                searchView.getEditText().setSelection(searchView.getEditText().length());
                return; // the search box's watcher has reloaded; a second load would add its rows again
            }
        }
        // Reached when the filter is null or has no car number, so no text change fires a reload
        // and one is started here.
        init();
    }
}
