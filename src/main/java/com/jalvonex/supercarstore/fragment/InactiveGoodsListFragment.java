/*
 * Paged, searchable list of goods requested with isActive set to false. resetList zeroes the page
 * counter and drops the adapter, and loadData asks for ten rows starting at page * 10. Each
 * successful response advances page, and non-empty rows go into one adapter that is created on the
 * first non-empty page and appended to afterwards. Pulling past the list end loads the next page,
 * while clearing or editing the search text cancels a running query and restarts from page 0 with
 * the new keyword. The loading flag and the goodsTask field are shared by the refresh, clear and
 * search listeners, and tapping a row opens that item's detail screen.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.text.DecimalFormat;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.GoodsQueryTask;
import app.util3.TextFormatUtils;

public class InactiveGoodsListFragment extends BaseProgressFragment implements View.OnClickListener {

    private Activity activity;
    public static final String TAG = InactiveGoodsListFragment.class.getSimpleName();
    private ClearEditTextForSearch searchView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private LinearLayout footerLayout;
    private PullToRefreshListView listView;
    /**
     * keyword stays null until the search box is cleared or edited, so the very first query sends
     * a null key.
     */
    private String keyword;
    private ViewHolderAdapter adapter;
    private GoodsQueryTask goodsTask;
    /**
     * page counts successful responses since the last reset, so it is also the zero-based index of
     * the next page to request.
     */
    private int page = 0;
    /**
     * loading is set in onPreExecute and cleared in onPostExecute or by the clear and search
     * listeners; while it is set, pull-to-refresh requests are ignored.
     */
    private boolean loading = false;

    @Override
    protected int getContentView() {
        return R.layout.goods_search_layout3;
    }

    @Override
    protected void initView(View root) {
        activity = getActivity();
        findViews(root);
        setListener();
        init();
    }

    private void findViews(View root) {
        searchView = (ClearEditTextForSearch) root.findViewById(R.id.search_view);
        loadingLayout = (LinearLayout) root.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
        footerLayout = (LinearLayout) root.findViewById(R.id.footer_layout);
        listView = (PullToRefreshListView) root.findViewById(R.id.listView);
    }

    public void init() {
        searchView.getEditText().setHint("搜索商品名称、编码");
        // resetList has to come before loadData so the query starts at page 0 and bindRows builds
        // a new adapter instead of appending to the old rows.
        resetList();
        loadData();
    }

    private void resetList() {
        page = 0;
        // A null adapter also tells onPostExecute that no rows are shown yet, which decides
        // between the empty view and the "no more" toast.
        adapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
    }

    private void setListener() {
        searchView.setOnClearListener(clearListener);
        searchView.setOnSearchTextChangedListener(searchWatcher);
        // PULL_FROM_END means only pulling past the bottom fires onRefresh, and that always
        // fetches the next page; there is no pull-down reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) {
                return;
            }
            loadData();
        }
    };

    private void loadData() {
        // Page size is fixed at 10: with page 2 the request asks for start 20 and max 10.
        int start = page * 10;
        GoodsServiceRequest request = new GoodsServiceRequest();
        request.key = keyword;
        request.brandId = "";
        request.start = start;
        request.max = 10;
        request.isActive = false;
        goodsTask = new GoodsQueryTask(activity, new TaskListener<ResponseResult<CommonRowsResult<GoodsBillDetail>>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                loading = true;
                // The full loading view is shown only for the first page; later pages keep the
                // current rows on screen while loading.
                if (page == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<GoodsBillDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                loading = false;
                // onRefreshComplete runs on every outcome, so the pull indicator is reset after
                // failures and empty pages too.
                listView.onRefreshComplete();
                boolean flag = false;
                String message = activity.getString(R.string.network_error);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        flag = true;
                        // page advances on any success, even an empty one: after pages 0 and 1
                        // load and a third, empty response arrives, page is 3 and the next pull
                        // asks for start 30.
                        page++;
                        List<GoodsBillDetail> rows = result.resultObject != null ? result.resultObject.rows : null;
                        if (rows != null && rows.size() > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            bindRows(result.resultObject);
                        } else {
                            //判断是否是最后一页
                            if (adapter != null) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                // With no adapter, no page has produced rows since the reset, so
                                // the empty view is shown instead of the toast.
                                emptyLayout.setVisibility(View.VISIBLE);
                                footerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                if (!flag) {
                    // A failure leaves page unchanged, so the next pull retries the same page; the
                    // empty view replaces the list only when the first page failed.
                    if (page == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        footerLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        goodsTask.setRequest(request);
        goodsTask.execute();
    }

    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            if (loading) {
                // An in-flight query is cancelled and loading cleared by hand before the reset, so
                // the new page-0 query replaces it.
                goodsTask.cancel(true);
                loading = false;
            }
            // Clearing stores "" rather than null, so later requests send an empty key.
            keyword = "";
            init();
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener searchWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            if (loading) {
                goodsTask.cancel(true);
                loading = false;
            }
            // Every text change restarts the search at once; there is no delay and no minimum
            // length.
            search();
        }
    };

    private void search() {
        String newKeyword = searchView.getSearchText();
        // Empty text is stored as "" and other text is stored as typed; both paths then reset to
        // page 0 and reload through init.
        if (TextUtils.isEmpty(newKeyword)) {
            keyword = "";
            init();
            return;
        }
        keyword = newKeyword;
        init();
    }

    private void bindRows(CommonRowsResult<GoodsBillDetail> rows) {
        // The first non-empty page creates the adapter and attaches it to the list; every later
        // page is appended through addItems.
        if (adapter != null) {
            adapter.addItems(rows.rows);
        } else {
            adapter = new ViewHolderAdapter<GoodsBillDetail>(activity, rows.rows, R.layout.business_list_item_layout) {

                @Override
                public void convert(ViewHolder holder, GoodsBillDetail item, int position) {
                    RemoteImageView imgLogo = (RemoteImageView) holder.findView(R.id.img_logo);
                    ImageView imgSharedGoods = (ImageView) holder.findView(R.id.img_shared_goods);
                    TextView itemName = (TextView) holder.findView(R.id.item_name);
                    TextView itemCode = (TextView) holder.findView(R.id.item_code);
                    TextView itemCount = (TextView) holder.findView(R.id.item_count);
                    TextView tvActiveDesc = (TextView) holder.findView(R.id.tv_activeDesc);
                    ImageView imgActive = (ImageView) holder.findView(R.id.img_active);
                    //商品是否来源于共享商品库
                    if (!TextUtils.isEmpty(item.cloudGoodsId)) {
                        imgSharedGoods.setVisibility(View.VISIBLE);
                    } else {
                        imgSharedGoods.setVisibility(View.GONE);
                    }
                    //活动
                    tvActiveDesc.setVisibility(View.GONE);
                    imgActive.setVisibility(View.GONE);
                    imgLogo.setVisibility(View.VISIBLE);
                    imgLogo.showResource(R.drawable.default_goods_logo);
                    imgLogo.loadUrl(item.thumbnail);
                    //判断商品名称中是否有高亮字体
                    if (!TextUtils.isEmpty(item.goodsName) && item.goodsName.contains("</font>")) {
                        // If highlightRedText returns null, the name view is not updated for this
                        // row.
                        SpannableString ss = TextFormatUtils.highlightRedText(item.goodsName);
                        if (ss != null) {
                            itemName.setText(ss);
                        }
                    } else {
                        itemName.setText(item.goodsName);
                    }
                    itemCode.setText(item.goodsCode);
                    if (!TextUtils.isEmpty(item.price)) {
                        // price is a string parsed with Float.valueOf and shown with two decimals,
                        // so "12.5" becomes "¥12.50"; an empty price clears the label.
                        DecimalFormat format = new DecimalFormat("#0.00");
                        itemCount.setText("¥" + format.format(Float.valueOf(item.price)));
                    } else {
                        itemCount.setText("");
                    }

                }
            };
            listView.setAdapter(adapter);
        }
        // The same listener instance is set again on every bind, so setting it more than once has
        // no extra effect.
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The row is looked up through the AdapterView's own adapter, a null item is ignored,
            // and only goodsId is passed to the detail screen.
            Object object = adapterView.getAdapter().getItem(position);
            if (object == null) {
                return;
            }
            GoodsBillDetail detail = (GoodsBillDetail) object;
            ActivityNavigator.openGoodsDetail(activity, detail.goodsId);
        }
    };

    @Override
    public void onClick(View v) {

    }

}
