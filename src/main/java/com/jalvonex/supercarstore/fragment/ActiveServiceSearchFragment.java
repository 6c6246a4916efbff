/*
 * Searches services by the typed key and shows the results in a list that loads more as it is
 * pulled, ten rows at a time. Each text change cancels a query still running and calls init, which
 * clears the list (resetList) and then requests page zero (loadServices). The task callback reads
 * and updates pageIndex, isLoading and adapter, and so do the listeners. On success it advances
 * the page and either appends the rows or shows the empty state. initView must run first, because
 * it captures the activity and binds every view the other methods use.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ServiceQueryTask;
import app.util3.TextFormatUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ActiveServiceSearchFragment extends BaseProgressFragment implements View.OnClickListener {
    private Activity activity;
    private static final String TAG = ActiveServiceSearchFragment.class.getSimpleName();
    private ClearEditTextForSearch searchView;
    private EditText searchInput;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private TextView addButton;
    private LinearLayout listContainer;
    private TextView countText;
    private PullToRefreshListView listView;
    private ServiceQueryTask queryTask;
    private ViewHolderAdapter adapter;
    /**
     * Clearing the search box only resets the list to its empty state, with a count of 0. Unlike a
     * text change, it starts no new query.
     */
    private ClearEditTextForSearch.ClearListener clearListener = new ClearEditTextForSearch.ClearListener() {

        @Override
        public void onClear() {
            resetList();
        }
    };
    private ClearEditTextForSearch.OnSearchTextChangedListener textChangedListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // Stops a query that is still running so its page is not appended after the reset.
            // isLoading is cleared here so the pull listener is not blocked for the new search.
            if (isLoading) {
                queryTask.cancel(true);
                isLoading = false;
            }
            init();
        }
    };
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Ignores pulls while a query is running. A second request would carry the same
            // pageIndex and fetch the same page twice.
            if (isLoading)
                return;
            loadServices();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // The row comes from the list's own adapter at the clicked position. A null item opens
            // nothing.
            ServiceBillDetail serviceBillDetail = (ServiceBillDetail) arg0.getAdapter().getItem(position);
            if (serviceBillDetail != null) {
                ActivityNavigator.openServiceDetail(activity, serviceBillDetail.serviceId);
            }
        }
    };
    /**
     * Number of pages loaded for the current key, which sets the request offset. It is advanced
     * only by a successful response and set back to 0 by resetList.
     */
    private int pageIndex = 0;
    /**
     * True from onPreExecute until onPostExecute, or until a text change cancels the task.
     */
    private boolean isLoading = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_service_search_2;
    }

    private void setListener() {
        searchView.setOnClearListener(clearListener);
        searchView.setOnSearchTextChangedListener(textChangedListener);
        emptyLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Only a pull from the list end is enabled, so pulling always asks for the next page
        // rather than reloading from the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * The first page after a reset finds adapter null, so it builds a new adapter and sets it on
     * the list, which replaces the old rows. Later pages append to the existing adapter. The click
     * listener is set again on every call.
     */
    private void showList(ArrayList<ServiceBillDetail> services) {
        if (adapter != null) {
            adapter.addItems(services);
        } else {
            adapter = new ViewHolderAdapter<ServiceBillDetail>(activity, services, R.layout.item_cloud_service) {

                @Override
                public void convert(ViewHolder holder, ServiceBillDetail item, int position) {
                    ImageView ivCloudService = (ImageView) holder.findView(R.id.imageview_cloud_service);
                    TextView tvService = (TextView) holder.findView(R.id.tv_service);
                    TextView tvServiceCode = (TextView) holder.findView(R.id.tv_service_code);
                    TextView tvServicePrice = (TextView) holder.findView(R.id.tv_service_price);
                    TextView tvRatePercent = (TextView) holder.findView(R.id.tv_ratepercent);
                    ImageView ivRatePercent = (ImageView) holder.findView(R.id.imageview_service_rate_percent);
                    // The cloud icon shows only for items that carry a cloudServiceItemId.
                    if (!TextUtils.isEmpty(item.cloudServiceItemId)) {
                        ivCloudService.setVisibility(View.VISIBLE);
                    } else {
                        ivCloudService.setVisibility(View.GONE);
                    }
                    //隐藏提成显示
                    ivRatePercent.setVisibility(View.GONE);
                    tvRatePercent.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(item.name)) {
                        // Text containing a closing font tag is marked-up highlight text, and it
                        // is turned into spans. If highlightRedText returns null, the view keeps
                        // whatever text it had before.
                        if (item.name.contains("</font>")) {
                            SpannableString spanString = TextFormatUtils.highlightRedText(item.name);
                            if (spanString != null) {
                                tvService.setText(spanString);
                            }
                        } else {
                            tvService.setText(item.name);
                        }
                    } else {
                        tvService.setText("");
                    }
                    if (!TextUtils.isEmpty(item.serviceItemCode)) {
                        if (item.serviceItemCode.contains("</font>")) {
                            SpannableString spanString = TextFormatUtils.highlightRedText(item.serviceItemCode);
                            if (spanString != null) {
                                tvServiceCode.setText(spanString);
                            }
                        } else {
                            tvServiceCode.setText(item.serviceItemCode);
                        }
                    } else {
                        tvServiceCode.setText("");
                    }
                    // For example, a price of "12.5" is shown as "¥12.50". An empty price clears
                    // the view.
                    if (!TextUtils.isEmpty(item.price)) {
                        DecimalFormat df = new DecimalFormat("#0.00");
                        // Float.valueOf throws NumberFormatException if the price is not a number.
                        tvServicePrice.setText("¥" + df.format(Float.valueOf(item.price)));
                    } else {
                        tvServicePrice.setText("");
                    }
                }
            };
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(itemClickListener);
    }

    private void bindViews(View view) {
        searchView = (ClearEditTextForSearch) view.findViewById(R.id.edittext_search_service);
        // The plain EditText inside the custom search view. It is used for the hint and for
        // reading the raw text.
        searchInput = searchView.getEditText();
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
        addButton = (TextView) view.findViewById(R.id.textview_add);
        listContainer = (LinearLayout) view.findViewById(R.id.layout_list_search_service_result);
        countText = (TextView) view.findViewById(R.id.textview_service_count);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
    }

    private void setSearchHint() {
        searchInput.setHint("搜索服务名称、编码");
        setAddButtonText();
    }

    private void setAddButtonText() {
        addButton.setText("新增服务");
    }

    /**
     * Builds a request for one page of ten, with empty category and brand filters. For example,
     * pageIndex 2 gives start 20 and max 10.
     */
    private void loadServices() {
        GoodsServiceRequest request = new GoodsServiceRequest();
        request.key = searchView.getSearchKey();
        request.categoryId = "";
        request.brandId = "";
        request.start = pageIndex * 10;
        request.max = 10;
        queryTask = new ServiceQueryTask(activity, new TaskListener<ResponseResult<ServiceQueryResult>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                // The full loading overlay appears only for the first page. Later pages show only
                // the pull indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                isLoading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<ServiceQueryResult> result) {
                // The loading overlay, the pull indicator and isLoading are cleared before the
                // result is looked at, on success and on failure alike.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                isLoading = false;
                // This default message is used only when no result came back. Otherwise the
                // server's msg replaces it, even when the call succeeded.
                String message = activity.getString(R.string.loadDataFailed);
                boolean success = false;
                if (result != null) {
                    message = result.msg;
                    success = result.success;
                    if (success) {
                        // Advancing only on success means a failed page is requested again on the
                        // next pull.
                        pageIndex++;
                        String count = result.resultObject.total;
                        countText.setText("服务数量："+count);
                        ArrayList<ServiceBillDetail> serviceList = result.resultObject.rows;
                        if (serviceList != null && serviceList.size() > 0) {
                            listContainer.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            addButton.setVisibility(View.GONE);
                            showList(serviceList);
                        } else {
                            // An empty page with the adapter already holding rows means the end
                            // of the list, so only a toast is shown. Otherwise, e.g. the first
                            // page is empty and there is no adapter yet, the empty layout and the
                            // add button are shown.
                            if(adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listContainer.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                addButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // If the first page fails, the empty layout is shown. If a later page fails, the
                // rows already loaded stay visible and only the toast appears.
                if (!success) {
                    if (pageIndex == 0) {
                        listContainer.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queryTask.setRequest(request);
        queryTask.execute();
    }

    private void resetList() {
        // Dropping the adapter here makes the next showList build a fresh one, so rows from the
        // previous key are not mixed with new ones.
        countText.setText("服务数量：0");
        adapter = null;
        pageIndex = 0;
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
    }

    /**
     * Called on every text change. Because it resets before loading, the request always starts at
     * offset 0.
     */
    public void init() {
        resetList();
        loadServices();
    }

    @Override
    protected void initView(View view) {
        // The activity is kept in a field because the listeners, the adapter and the query task
        // all use it after this call.
        activity = getActivity();
        bindViews(view);
        setListener();
        setSearchHint();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_add:
                // Passes the current search text on to the add-service screen.
                ActivityNavigator.openAddCloudServiceList(activity, getSearchText());
                break;
        }
    }

    public String getSearchText() {
        return searchView.getEditText().getText().toString();
    }
}
