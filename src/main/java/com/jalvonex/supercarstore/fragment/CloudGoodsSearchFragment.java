/*
 * Lists cloud goods that match the search box text and the current filter. It loads them ten at a
 * time through a task and appends each page to a single list adapter. initView wires the views and
 * listeners, then init resets paging and requests page 0. Pulling at the list end asks for the
 * next page, while clearing or editing the search text cancels any running request and starts
 * again from page 0. The fields page, adapter, loading and requestTask are shared by the listeners
 * and task callbacks, so a new search must reset page and adapter before it sends a request.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.CloudGoodsListRequest;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import app.task2.CloudGoodsListTask;
import app.util3.TextFormatUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import java.util.List;

public class CloudGoodsSearchFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = CloudGoodsSearchFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout rootLayout;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout filterLayout;
    private TextView countText;
    private LinearLayout emptyLayout, loadingLayout;
    /**
     * Current filter. It is created on the first request if null, and every request copies the
     * search text into its name, so the filter screen always receives the latest text.
     */
    private CommonFilterCloudGoodsInfo filter;
    private PullToRefreshListView listView;
    /**
     * Null until the first page with rows arrives. Later pages append to it, and resetPaging sets
     * it back to null so the next search builds a fresh adapter.
     */
    private ViewHolderAdapter<CloudGoodsInfo> adapter;

    /**
     * Clearing the text cancels any in-flight request and resets loading first. This keeps rows of
     * the old query out of the new page-0 request that init starts.
     */
    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if (loading) {
                requestTask.cancel(true);
                loading = false;
            }
            init();
        }
    };
    /**
     * Each text change restarts the search the same way. The running task is cancelled first, so a
     * slower response for the previous text cannot append its rows to the new search.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            if (loading) {
                requestTask.cancel(true);
                loading = false;
            }
            CloudGoodsSearchFragment.this.onSearchTextChanged();
        }
    };
    /**
     * True between a request's onPreExecute and onPostExecute. The refresh listener checks it to
     * drop extra pulls while a page is still loading.
     */
    private boolean loading = false;

    private void findViews(View view) {
        rootLayout = view.findViewById(R.id.ll_root);
        searchEdit = view.findViewById(R.id.et_search);
        emptyLayout = view.findViewById(R.id.rl_default);
        loadingLayout = view.findViewById(R.id.ll_loading);
        filterLayout = view.findViewById(R.id.ll_empty_filter);
        countText = view.findViewById(R.id.tv_count);
        listView = view.findViewById(R.id.lv_datas);
    }

    /**
     * Starts a search from scratch: page 0, no adapter, then a request built from the current text
     * and filter.
     */
    private void init() {
        searchEdit.getEditText().setHint("搜索云商品名称");
        resetPaging();
        requestPage();
    }

    /**
     * Appends to the existing adapter when there is one. Otherwise it creates the adapter with
     * this first page and attaches it to the list.
     */
    private void showRows(final List<CloudGoodsInfo> datas) {
        if (adapter != null) {
            adapter.addItems(datas);
            return;
        }
        adapter = new ViewHolderAdapter<CloudGoodsInfo>(activity, datas, R.layout.list_item_ajxctj2) {
            @Override
            public void convert(ViewHolder holder, final CloudGoodsInfo item, int position) {
                LinearLayout rootLayout = holder.findView(R.id.ll_root);
                TextView nameText = holder.findView(R.id.tv_shop_name);
                TextView codeText = holder.findView(R.id.tv_num);
                TextView sizeText = holder.findView(R.id.tv_area);
                ImageView headImageView = holder.findView(R.id.iv_head_icon);
                TextView readStateText = holder.findView(R.id.tv_read_state);
                headImageView.setVisibility(View.GONE);
                readStateText.setVisibility(View.GONE);
                // Names that contain a closing font tag carry server highlighting for the matched
                // text and are turned into a red-highlighted span. The span is set only when it is
                // non-null.
                if (!TextUtils.isEmpty(item.name)) {
                    if (item.name.contains("</font>")) {
                        SpannableString titleSpannableString = TextFormatUtils.highlightRedText(item.name);
                        if (titleSpannableString != null) {
                            nameText.setText(titleSpannableString);
                        }
                    } else {
                        nameText.setText(item.name);
                    }
                } else {
                    nameText.setText("");
                }
                // The goods code gets the same highlight handling as the name.
                if (!TextUtils.isEmpty(item.cloudGoodsCode)) {
                    if (item.cloudGoodsCode.contains("</font>")) {
                        SpannableString titleSpannableString = TextFormatUtils.highlightRedText(item.cloudGoodsCode);
                        if (titleSpannableString != null) {
                            codeText.setText(titleSpannableString);
                        }
                    } else {
                        codeText.setText(item.cloudGoodsCode);
                    }
                } else {
                    codeText.setText("");
                }
                // The price is shown after a currency sign, or a fixed placeholder text is shown
                // when the price is empty.
                if (!TextUtils.isEmpty(item.price)) {
                    sizeText.setText("" + "¥" + item.price);
                } else {
                    sizeText.setText("无");
                }
                // Tapping a row opens the detail screen for that item.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.openCloudGoodsDetail(activity, item);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void setListener() {
        searchEdit.setOnClearListener(searchClearListener);
        searchEdit.setOnSearchTextChangedListener(searchTextListener);
        filterLayout.setOnClickListener(this);
        // Only pulling from the list end triggers loading, so the list grows page by page and is
        // never refreshed from the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    private CloudGoodsListTask requestTask;
    private int page = 0;
    /**
     * Ignores pulls while a request is running, so the same page is not requested twice.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) {
                return;
            }
            requestPage();
        }
    };

    /**
     * Builds and starts one page request, and the callbacks below update page, loading and the
     * visible layouts. For example, with page 1 the request asks for rows 10 to 19, and a
     * successful reply raises page to 2.
     */
    private void requestPage() {
        requestTask = new CloudGoodsListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<CloudGoodsInfo>>>() {
            @Override
            public void onPreExecute() {
                // Only the first page shows the full-screen progress area; later pages rely on the
                // pull indicator.
                if (page == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<CloudGoodsInfo>> result) {
                // Hides the progress area and ends the pull animation, whatever the outcome.
                emptyLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean success = false;
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // page counts every successful reply, including replies with no rows, so
                        // the next request starts after them.
                        ++page;
                        if (result.resultObject != null) {
                            String count = result.resultObject.total;
                            // When rows are returned, the list is shown and the no-result layout
                            // is hidden.
                            if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                                List<CloudGoodsInfo> datas = result.resultObject.rows;
                                showRows(datas);
                            } else {
                                // `total` must be a numeric string here, because Integer.valueOf
                                // throws on anything else. On a later page, or if the loaded rows
                                // already equal total, the user is told there is nothing more.
                                if (adapter != null
                                        && (page > 1 || adapter.getCount() == Integer.valueOf(count))) {
                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    // When the first page has no rows, the list is hidden and the
                                    // no-result layout is shown.
                                    listView.setVisibility(View.GONE);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A successful reply that has no result object is treated as no
                            // results.
                            listView.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // On failure the message is the server's msg, or the network error string when the
                // result is null. page stays unchanged, so the next pull retries the same page.
                if (!success) {
                    // Only a failed first page switches to the no-result layout; on later pages
                    // the rows already shown stay visible.
                    if (page == 0) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        CloudGoodsListRequest request = buildRequest();
        requestTask.setRequest(request);
        requestTask.execute();
    }

    /**
     * Maps the search text and filter into a request for ten rows starting at page * 10, with
     * highlighting turned on. For example, page 3 gives start 30.
     */
    private CloudGoodsListRequest buildRequest() {
        String name = searchEdit.getEditText().getText().toString();
        CloudGoodsListRequest request = new CloudGoodsListRequest();
        request.needHighlight = true;
        request.start = page * 10;
        request.max = 10;
        // When a filter exists, its code, type, brand, car, model detail and category are copied
        // into the request, and the filter's name is overwritten with the current text.
        if (filter != null) {
            filter.name = name;
            request.cloudGoodsCode=filter.cloudGoodsCode;
            request.cloudGoodsType=filter.cloudGoodsType;
            request.brand=filter.brand;
            request.carId=filter.carId;
            request.modelDetail=filter.modelDetail;
            if(!"-1".equals(request.cloudGoodsType)) {
                request.cloudGoodsType = filter.cloudGoodsType;
            }
            request.cloudCategoryId=filter.cloudCategoryId;
        } else {
            filter = new CommonFilterCloudGoodsInfo();
            filter.name = name;
        }
        // A selected car item takes precedence over the filter's carId.
        CarItem carItem = filter.carItem;
        if (carItem != null) {
            request.carId = carItem.carId;
        }
        // An empty text leaves name unset, so the request is not narrowed by name.
        if (!TextUtils.isEmpty(name)) {
            request.name = name;
        }
        return request;
    }

    /**
     * Shows the progress area and hides the no-result layout. Dropping the adapter makes the next
     * page replace the list instead of extending it.
     */
    private void resetPaging() {
        page = 0;
        adapter = null;
        emptyLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Both empty and non-empty text restart the search from page 0.
     */
    private void onSearchTextChanged() {
        if (TextUtils.isEmpty(searchEdit.getSearchText())) {
            init();
        } else {
            init();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_customer_vehicle_search;
    }

    @Override
    protected void initView(View content) {
        // activity must be set before the views, listeners and first request, because all of them
        // use it.
        activity = getActivity();
        findViews(content);
        setListener();
        init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_empty_filter:
                // Opens the filter screen with the current filter.
                ActivityNavigator.openCommonFilterCloudGoods(activity, filter);
                break;
        }
    }

    /**
     * Stores a new filter and puts its name into the search box with the cursor at the end. When
     * the filter is non-null, its name must also be non-null, because its length is read.
     */
    public void setFilter(CommonFilterCloudGoodsInfo filter) {
        this.filter = filter;
        if (this.filter != null) {
            searchEdit.getEditText().setText(this.filter.name);
            searchEdit.getEditText().setSelection(this.filter.name.length());
        }
    }
}
