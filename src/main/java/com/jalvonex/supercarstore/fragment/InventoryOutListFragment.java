/*
 * Shows a paged list of other-inventory-out bills that the user can search and filter, and extend
 * by pulling up at the end of the list. initView finds the views, attaches listeners, reads the
 * starting bill state from the host intent, sets up a default filter and calls init. init resets
 * paging and cancels any running request, then fetchPage starts an OtherInventoryListTask whose
 * request comes from buildRequest. Its callback advances page and hands the rows to bindItems,
 * which either creates the adapter or appends to it. The fields page, loading, adapter and
 * requestTask are shared by all these paths, so every full reload goes through init to restart
 * from the first page.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.FilterSelectOtherInventoryOutListInfo;
import com.jalvonex.supercarstore.model.InventoryOutDetail;
import com.jalvonex.supercarstore.model.OtherInventoryListBillRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import permission.UserSession;
import app.task2.OtherInventoryListTask;
import app.util3.DateUtils;

import java.util.List;
import java.util.Set;

public class InventoryOutListFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = InventoryOutListFragment.class.getSimpleName();

    private Activity activity;
    //筛选按钮
    private LinearLayout filterButton;
    //列表
    private PullToRefreshListView listView;
    //内容布局
    private LinearLayout contentLayout;
    //空数据布局
    private LinearLayout emptyLayout;
    //加载布局
    private LinearLayout loadingLayout;

    /**
     * Null until the first page with rows arrives, and null again after resetPaging; bindItems
     * uses this to choose between building a new adapter and appending.
     */
    private ViewHolderAdapter adapter;
    //筛选条件
    private FilterSelectOtherInventoryOutListInfo filter;
    //搜索输入框
    private ClearEditTextForSearch searchView;
    //出库单数量显示的TextView
    private TextView countText;
    //关键字
    private String keyword;
    //出库单的状态
    private State billState;
    //请求数据列表的task
    private OtherInventoryListTask requestTask;
    //搜索框中清除监听
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            // Clearing the box drops the keyword and reloads from the first page; the text box is
            // now empty, so buildRequest sends an empty key.
            keyword = "";
            init();
        }
    };
    //搜索框中文字改变监听
    private ClearEditTextForSearch.OnSearchTextChangedListener searchListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onSearchTextChanged(Editable editable) {
            // A request still in flight would deliver rows for the old text into the new list, so
            // it is cancelled first; init repeats this check, but the flag is already false by
            // then.
            if (loading) {
                requestTask.cancel(true);
                loading = false;
            }
            applySearchKeyword();
        }
    };
    //上拉加载更多
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull while a page is loading is ignored, so a second request cannot read page
            // before the first one's onPostExecute increments it.
            if (loading) {
                return;
            }
            // fetchPage uses the current page, so after three successful loads page is 3 and the
            // request starts at offset 30.
            fetchPage();
        }
    };
    //Item-点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            // A null item is ignored; otherwise the row is cast to InventoryOutDetail and its
            // otherInventoryOutBillId opens the detail screen.
            if (item == null) {
                return;
            }
            InventoryOutDetail inventoryOutDetail = (InventoryOutDetail) item;
            ActivityNavigator.openOtherInventoryOutDetail(activity, inventoryOutDetail.otherInventoryOutBillId);
        }
    };

    /**
     * 设置筛选条件
     */
    public void setFilter(FilterSelectOtherInventoryOutListInfo filter) {
        this.filter = filter;
        // A null filter keeps the previous billState; either way the list reloads from the first
        // page under the new filter.
        if (filter != null) {
            billState = filter.billState;
        }
        init();
    }

    /**
     * 重置页码重新加载列表
     */
    public void init() {
        // resetPaging must run before fetchPage so that buildRequest computes start 0 and
        // bindItems builds a fresh adapter instead of appending to the old rows.
        resetPaging();
        if (loading) {
            // Cancelling the previous task keeps its late result from being appended to the list
            // being rebuilt.
            requestTask.cancel(true);
            loading = false;
        }
        fetchPage();
    }

    /**
     * Counts successful responses since the last reset, empty ones included; buildRequest turns it
     * into an offset of 10 rows per page.
     */
    private int page = 0;
    /**
     * True from a task's onPreExecute until its onPostExecute or a cancel; refreshListener skips
     * fetching while it is set.
     */
    private boolean loading = false;

    /**
     * 加载列表
     */
    private void fetchPage() {
        requestTask = new OtherInventoryListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<InventoryOutDetail>>>() {

            @Override
            public void onPreExecute() {
                // Only the first page covers the screen with the loading layout; later pages keep
                // the current rows visible.
                if (page == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<InventoryOutDetail>> response) {
                // Every response, success or not, hides the loading view, ends the pull gesture
                // and clears loading so another page can be requested.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;

                // Defaults to the query_no text for a null response, is replaced by the server msg
                // otherwise, and is shown only when result stays false.
                String msg = activity.getString(R.string.query_no);
                boolean result = false;
                if (response != null) {
                    msg = response.msg;
                    if (response.success) {
                        result = true;
                        // page advances on every success, even one with no rows, so the next pull
                        // asks for the following offset.
                        page++;
                        CommonRowsResult commoninfo = response.resultObject;
                        String total = commoninfo != null ? commoninfo.total : null;
                        // Rows present: show the content and append them. No rows while the
                        // adapter already holds rows: only a toast, and the list stays. If pages
                        // 0–2 hold 23 rows, an empty fourth page shows "没有更多了", whatever total
                        // says. Any other empty result shows the empty layout.
                        if (response.resultObject != null && response.resultObject.rows.size() > 0) {
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            bindItems(response.resultObject.rows);
                        }else if (adapter!=null&&adapter.getCount()>0){
                            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!result) {
                    // A failed first page shows the empty layout, which onClick turns into a
                    // retry; a failed later page keeps the rows and only shows the toast.
                    if (page == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is built at fetch time, so it picks up the current page and the text
        // currently in the search box.
        requestTask.setRequest(buildRequest());
        requestTask.execute();
    }

    /**
     * 绑定列表数据
     */
    private void bindItems(List<InventoryOutDetail> items) {
        // Later pages append to the existing adapter; the first page after a reset creates the
        // adapter and attaches it to the list.
        if (adapter != null) {
            adapter.addItems(items);

        } else {
            adapter = new ViewHolderAdapter<InventoryOutDetail>(activity, items, R.layout.item_other_inventory_out_list) {
                @Override
                public void convert(ViewHolder holder, InventoryOutDetail item,int position) {
                    LinearLayout alreadyState = (LinearLayout) holder.findView(R.id.already_state);
                    TextView billState = (TextView) holder.findView(R.id.bill_state);
                    TextView billCode = (TextView) holder.findView(R.id.bill_code);
                    TextView creatorName = (TextView) holder.findView(R.id.creator_name);

                    TextView orderMoney = (TextView) holder.findView(R.id.order_money);
                    TextView creatorTime = (TextView) holder.findView(R.id.creator_time);
                    State billStateVal = item.stateOption;//单据状态
                    // A bill without stateOption shows an empty state label.
                    if (billStateVal != null) {
                        billState.setText(billStateVal.getDesc());
                    } else {
                        billState.setText("");
                    }

                    //没有查看金额的权限时隐藏金额
                    Set<String> aclSet = UserSession.getAclSet();
                    // Amounts appear only when the user's ACL set contains "169"; a null set or a
                    // missing entry masks the amount as "¥***", and with the permission a price
                    // "120.00" shows as "¥120.00" while an empty price shows nothing.
                    if (aclSet == null || !aclSet.contains("169")) {
                        orderMoney.setText("¥***");
                    } else {
                        if(!TextUtils.isEmpty(item.price)){
                            orderMoney.setText("¥" +item.price);
                        }else {
                            orderMoney.setText("");
                        }
                    }
                    if (!TextUtils.isEmpty(item.otherInventoryOutBillCode)) {
                        billCode.setText(item.otherInventoryOutBillCode);
                    } else {
                        billCode.setText("");
                    }
                    if (!TextUtils.isEmpty(item.creatorName)) {
                        creatorName.setText("创建人：" + item.creatorName);
                    } else {
                        creatorName.setText("");
                    }
                    String dateCreate = item.dateCreate;
                    // A non-null creation time is reformatted by
                    // DateUtils.formatDotDateFromDateTime; a null one clears the field.
                    if (dateCreate != null) {
                        dateCreate = DateUtils.formatDotDateFromDateTime(dateCreate);
                        creatorTime.setText(dateCreate);
                    } else {
                        creatorTime.setText("");
                    }
                }
            };
            listView.setAdapter(adapter);
        }
        // The click listener is attached again on every bind, both for a new adapter and for
        // appended pages.
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 检查初始状态筛选
     */
    private void initFilter() {
        searchView.getEditText().setHint("搜索商品名称");
        // With no state from the intent, the filter defaults to "全部" with value "-1", which
        // buildRequest then sends as the state.
        if (billState == null) {
            this.billState = new State();
            billState.value = "-1";
            billState.desc = "全部";
        }
        // An existing filter is kept, so its own billState takes precedence over the default
        // created above.
        if (this.filter == null) {
            this.filter = new FilterSelectOtherInventoryOutListInfo();
            filter.billState = billState;
        }
    }

    /**
     * 读取intent传入的单据状态
     */
    private void loadBillState() {
        // The intent extra under key "State" may be absent, leaving billState null for initFilter
        // to default.
        billState = (State) activity.getIntent().getSerializableExtra("State");
        initFilter();
    }


    @Override
    protected void initView(View view) {
        // activity is set first because listeners, tasks and loadBillState use it; init runs last
        // because it needs the views and listeners in place.
        activity = this.getActivity();
        findViews(view);
        setListener();
        loadBillState();
        init();
    }

    /**
     * 绑定控件
     */
    private void findViews(View view) {
        searchView = (ClearEditTextForSearch) view.findViewById(R.id.other_inventory_out_list_search);
        loadingLayout = (LinearLayout) view.findViewById(R.id.other_inventory_out_list_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.other_inventory_out_list_empty_layout);
        contentLayout = (LinearLayout) view.findViewById(R.id.other_inventory_out_list_content_layout);

        filterButton = (LinearLayout) view.findViewById(R.id.other_inventory_out_show_filter);
        countText = (TextView) view.findViewById(R.id.complete_order_count);
        listView = (PullToRefreshListView) view.findViewById(R.id.other_inventory_out_list_list);

    }

    /**
     * 设置监听
     */
    private void setListener() {
        searchView.setOnClearListener(clearListener);
        searchView.setOnSearchTextChangedListener(searchListener);
        emptyLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // Only pulling up from the end of the list triggers refreshListener, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * 构建请求数据
     */
    private OtherInventoryListBillRequest buildRequest() {
        OtherInventoryListBillRequest request = new OtherInventoryListBillRequest();
        // page 0 gives start 0 and page 3 gives start 30, each request asking for at most 10 rows.
        request.start = page * 10;
        request.max = 10;
        // The key is read straight from the search box, so it matches what the user currently
        // sees.
        request.key = searchView.getEditText().getText().toString();

        if (filter != null) {
            request.otherInventoryOutBillCode = filter.otherInventoryOutBillCode;

            // The 00:00:00 and 23:59:59 suffixes make a day-only filter cover both end days in
            // full.
            if (!TextUtils.isEmpty(filter.startTime)) {
                //开始时间为 选择的初始时间 + 0时0分0秒
                request.startTime = filter.startTime + " " + "00:00:00";
            }
            if (!TextUtils.isEmpty(filter.endTime)) {
                //结束时间 为 选择的时间 + 23时59分59秒
                request.endTime = filter.endTime + " " + "23:59:59";
            }

            if (filter.pickingUser != null) {
                // Only the picking user's userId is sent.
                request.pickingUserId = filter.pickingUser.userId;
            }
            //根据单据状态筛选
            if (this.filter.billState != null) {
                // Sends the state value, which is "-1" for the default "全部" state from initFilter.
                request.state = this.filter.billState.getValue();
            }

        } else {
            // Without a filter, a new one is created holding the current search text; this request
            // itself carries only paging and the key.
            filter = new FilterSelectOtherInventoryOutListInfo();
            filter.key = searchView.getEditText().getText().toString();
        }
        return request;
    }

    /**
     * 按搜索框内容重新加载列表
     */
    private void applySearchKeyword() {
        String newKeyword = searchView.getInputText();
        // Empty input is stored as ""; either way the list reloads from the first page.
        if (TextUtils.isEmpty(newKeyword)) {
            keyword = "";
            init();
            return;
        }
        keyword = newKeyword;
        init();
    }

    /**
     * 重置加载页数并清空适配器
     */
    private void resetPaging() {
        page = 0;
        // Dropping the reference does not detach the old adapter from the list; the hidden content
        // layout keeps the old rows out of view until bindItems attaches a new one.
        adapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_other_inventory_out_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_inventory_out_list_empty_layout:
                // Tapping the empty layout retries the load from the first page.
                init();
                break;
            case R.id.other_inventory_out_show_filter:
                // The filter screen receives the current filter so it can show the active
                // conditions.
                ActivityNavigator.openFilterSelectOtherInventoryOutList(activity, filter);
                break;
        }
    }
}
