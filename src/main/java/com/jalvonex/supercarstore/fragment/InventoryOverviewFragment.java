/*
 * Shows a paged, searchable list of inventory goods, with summary labels for the number of kinds,
 * the stock count and the stock value. initView binds the views, attaches the listeners and calls
 * init. init resets paging and calls loadData, which builds an InventoryRequest from the search
 * text and the current filter and runs InventoryGoodsListTask. The task's callback fills the
 * summary labels and passes the rows to bindList. Pages hold 10 rows: pageIndex sets the offset
 * and goes up after each successful response, and pulling from the list's end fetches the next
 * page. The loading flag and the task field are shared with the search listeners, which cancel a
 * running request before restarting from page zero.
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
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.InventoryGoodsListTask;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import permission.LocalStore;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.List;

public class InventoryOverviewFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = InventoryOverviewFragment.class.getSimpleName();
    private Activity activity;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout filterLayout;
    private TextView countText;
    private TextView summaryText;
    private TextView stockCountText;
    private TextView stockTotalText;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<InventoryGoodsItem> adapter;
    /**
     * Zero-based page number that buildRequest turns into a row offset of pageIndex × 10;
     * resetState sets it back to 0 and each successful response adds 1.
     */
    private int pageIndex = 0;

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    /**
     * True from onPreExecute until onPostExecute. It makes a second pull do nothing and tells the
     * search listeners whether task has to be cancelled.
     */
    private boolean loading = false;

    /**
     * Filter used for requests and passed to the filter screen. It stays null until setFilter is
     * called or the first buildRequest creates one, and every request writes the current search
     * text into its goodsName.
     */
    private CommonFilterSelectGoodsInfo filter;
    /**
     * Task from the latest loadData call; it is cancelled only while loading is true, which
     * happens only after loadData has assigned it.
     */
    private InventoryGoodsListTask task;

    @Override
    protected int getContentView() {
        return R.layout.inventory_goods_fragment2;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        // Views have to be bound before listeners are attached and before init runs, because init
        // uses loadingLayout, emptyLayout, countText and searchEdit.
        bindViews(view);
        setListener();
        setSearchHint();
        init();
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(textWatcher);
        emptyLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        // Only a pull up from the bottom fires refreshListener, so the gesture loads the next page
        // instead of reloading the first.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }


    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            // The running request is cancelled and the flag cleared before init restarts from page
            // zero with the emptied search box.
            if (loading) {
                task.cancel(true);
                loading = false;
            }
            init();
        }
    };
    /**
     * 监听文本域
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener textWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onSearchTextChanged(Editable editable) {
            // Each reported change of the search text cancels any running request and restarts
            // paging, so the list is rebuilt from the first page for the new keyword.
            if (loading) {
                task.cancel(true);
                loading = false;
            }
            resetAndLoad();
        }
    };

    /**
     * 搜索内容变化时重新加载数据
     */
    private void resetAndLoad() {
        if (TextUtils.isEmpty(searchEdit.getSearchText())) {
            init();
        } else {
            init();
        }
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

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the item through the list's own adapter, so the position is resolved the way
            // the list counts rows, headers included. A null item, or an item without goods, opens
            // nothing.
            InventoryGoodsItem item = (InventoryGoodsItem) parent.getAdapter().getItem(position);
            if (item != null && item.goods != null) {
                ActivityNavigator.openGoodsDetail(activity, item.goods.goodsId);
            }
        }
    };

    /**
     * Appends a page to the current adapter. On the first rows after a reset, it instead builds a
     * new adapter over result and attaches it, which replaces the adapter the list view still
     * held.
     */
    private void bindList(List<InventoryGoodsItem> result) {
        if (adapter != null) {
            adapter.addItems(result);
        } else {
            adapter = new ViewHolderAdapter<InventoryGoodsItem>(activity, result, R.layout.inventory_goods_list_item_layout2) {

                @Override
                public void convert(ViewHolder holder, final InventoryGoodsItem inventoryGoodsItem, int position) {
                    LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.all_item_layout);
                    RemoteImageView imageView = (RemoteImageView) holder.findView(R.id.goods_img);
                    ImageView cloudImg = (ImageView) holder.findView(R.id.goods_cloud_img);
                    TextView nameText = (TextView) holder.findView(R.id.goods_name_text);
                    TextView numberText = (TextView) holder.findView(R.id.goods_number_text);
                    TextView price = (TextView) holder.findView(R.id.show_temp_total);
                    TextView numberSafeWarn = (TextView) holder.findView(R.id.number_safe_warn);
                    TextView tempTotalTitle = (TextView) holder.findView(R.id.temp_total_title);
                    LinearLayout safeTempLayout = (LinearLayout) holder.findView(R.id.safe_temp_layout);
                    // The safe-stock block is hidden on every row.
                    safeTempLayout.setVisibility(View.GONE);
                    // The placeholder is set first, so a recycled row shows it instead of an
                    // earlier picture, and it stays when goods is null.
                    imageView.showResource(R.drawable.no_goods_image);
                    // 加载数据
                    GoodsBillDetail goodsBillDetail = inventoryGoodsItem.goods;
                    if (goodsBillDetail != null) {
                        imageView.loadUrl(goodsBillDetail.thumbnail);
                        // A name that contains "</font>" holds markup and is shown as the span
                        // from TextFormatUtils.highlightRedText. A null span leaves the text view
                        // unchanged, and plain names are set as they are.
                        if (!TextUtils.isEmpty(inventoryGoodsItem.goods.goodsName)
                                && inventoryGoodsItem.goods.goodsName.contains("</font>")) {
                            SpannableString highlightRedtext = TextFormatUtils.highlightRedText(inventoryGoodsItem.goods.goodsName);
                            if (highlightRedtext != null) {
                                nameText.setText(highlightRedtext);
                            }
                        } else {
                            nameText.setText(inventoryGoodsItem.goods.goodsName);
                        }

                        // The goods code follows the same markup rule as the name.
                        if (!TextUtils.isEmpty(inventoryGoodsItem.goods.goodsCode) && inventoryGoodsItem.goods.goodsCode.contains("</font>")) {
                            SpannableString highlightRedtext = TextFormatUtils.highlightRedText(inventoryGoodsItem.goods.goodsCode);
                            if (highlightRedtext != null) {
                                numberText.setText(highlightRedtext);
                            }
                        } else {
                            numberText.setText(inventoryGoodsItem.goods.goodsCode);
                        }

                        // The cloud mark is shown when either cloudGoodsId or cloudTagId is
                        // non-empty.
                        if (!TextUtils.isEmpty(goodsBillDetail.cloudGoodsId)
                                || !TextUtils.isEmpty(goodsBillDetail.cloudTagId)) {
                            cloudImg.setVisibility(View.VISIBLE);
                        } else {
                            cloudImg.setVisibility(View.GONE);
                        }
                    } else {
                        // Without goods the row is blanked. The "0" price set here is set again by
                        // the price step below.
                        nameText.setText("");
                        numberText.setText("");
                        price.setText("0");
                        cloudImg.setVisibility(View.GONE);
                    }
                    // A null total price shows "0". This step runs before the permission check
                    // because the masked branch has to overwrite the price with "***".
                    if (inventoryGoodsItem.inventoryTotalPrice != null) {
                        price.setText(inventoryGoodsItem.inventoryTotalPrice);
                    } else {
                        price.setText("0");
                    }
                    // 权限 169 控制库存金额是否可见
                    if (LocalStore.getAclSet().contains("169")) {
                        tempTotalTitle.setVisibility(View.VISIBLE);
                        tempTotalTitle.setText("（库存总额）");
                        price.setVisibility(View.VISIBLE);
                    } else {
                        tempTotalTitle.setVisibility(View.GONE);
                        price.setVisibility(View.VISIBLE);
                        price.setText("***");
                    }
                    // The stock quantity goes into the number_safe_warn view, after Float.valueOf
                    // and DecimalUtils.formatFloat.
                    numberSafeWarn.setText(DecimalUtils.formatFloat(Float.valueOf(inventoryGoodsItem.inventoryTotalNum)));
                }
            };
            // The adapter is attached only when it is created; later pages reach the list through
            // addItems.
            listView.setAdapter(adapter);
        }
        // The click listener is set again on every page and reads items through the list's
        // adapter, so it works for both branches above.
        listView.setOnItemClickListener(itemClickListener);

    }

    private void bindViews(View view) {
        searchEdit = (ClearEditTextForSearch) view.findViewById(R.id.search_edit);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        countText = (TextView) view.findViewById(R.id.count_text);
        stockCountText = (TextView) view.findViewById(R.id.stock_count_text);
        stockTotalText = (TextView) view.findViewById(R.id.stock_total_text);
        filterLayout = (LinearLayout) view.findViewById(R.id.filter_layout);
        summaryText = (TextView) view.findViewById(R.id.summary_text);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
    }

    /**
     * Maps pageIndex to a 10-row window and copies the keyword and any filter fields into the
     * request. For example, pageIndex 2 gives start 20 and max 10.
     */
    private InventoryRequest buildRequest() {
        String keyword = searchEdit.getEditText().getText().toString();
        InventoryRequest request = new InventoryRequest();
        request.start = pageIndex * 10;
        request.max = 10;
        request.isActive = true;
        request.needHighlight = true;
        if (filter != null) {
            // The keyword is written back into filter, so the filter screen and buildCloudFilter
            // see the current search text.
            filter.goodsName = keyword;
            request.goodsName = keyword;
            request.goodsCode = filter.goodsCode;
            request.matchCarType = filter.matchCarType;
            request.categoryId = filter.categoryId;
            // Store room and location are copied only when they are chosen, and an empty
            // supplierId is left unset.
            if (filter.storeRoomDetail != null) {
                request.storeRoomId = filter.storeRoomDetail.storeRoomId;
            }
            if (filter.location != null) {
                request.locationId = filter.location.locationId;
            }

            if (!TextUtils.isEmpty(filter.supplierId)) {
                request.supplierId = filter.supplierId;
            }
            request.inventoryFilterType = filter.inventoryFilterType;
        } else {
            // With no filter yet, one is created that holds only the keyword, so filter is
            // non-null after the first request.
            filter = new CommonFilterSelectGoodsInfo();
            filter.goodsName = keyword;
            request.goodsName = keyword;
        }
        return request;
    }

    /**
     * 提示语
     */
    private void setSearchHint() {
        searchEdit.getEditText().setHint("搜索商品名称");
    }

    /**
     * Each call makes a new task and keeps it in task so the search listeners can cancel it.
     * buildRequest runs before execute, so the request uses the pageIndex of that moment.
     */
    private void loadData() {
        task = new InventoryGoodsListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<InventoryGoodsItem>>>() {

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
            public void onPostExecute(ResponseResult<CommonRowsResult<InventoryGoodsItem>> result) {
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // msg starts as the generic failure text and is replaced by the server message
                // once a result arrives.
                boolean success = false;
                String msg = activity.getString(R.string.operate_failed);
                loading = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success && result.resultObject != null) {
                        success = true;
                        // pageIndex goes up on every successful response, including one that
                        // returns no rows.
                        pageIndex++;
                        String total = result.resultObject.total;
                        String inventoryCount = result.resultObject.inventoryCount;
                        String inventoryPriceTotal = result.resultObject.inventoryPriceTotal;
                        // Each summary label is updated only when its value is non-empty;
                        // otherwise it keeps its last text.
                        if (!TextUtils.isEmpty(total)) {
                            countText.setText("共" + total + "种");
                        }
                        if (!TextUtils.isEmpty(inventoryCount)) {
                            stockCountText.setText("库存总数：" + inventoryCount);
                        }
                        // Without ACL entry "169", the stock value is shown as "***" whatever the
                        // server sent.
                        if (LocalStore.getAclSet().contains("169")) {
                            if (!TextUtils.isEmpty(inventoryPriceTotal)) {
                                stockTotalText.setText("库存总额：¥" + inventoryPriceTotal);
                            }
                        } else {
                            stockTotalText.setText("库存总额：¥***");
                        }
                        if (result.resultObject != null && result.resultObject.rows.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            bindList(result.resultObject.rows);
                        } else {
                            // No rows came back. If rows are already listed, this was a page past
                            // the end. Otherwise the empty view is shown.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                // After resetState the adapter field is null while the list view
                                // still holds the previous adapter. That adapter is detached here
                                // so the old rows disappear before the empty view shows.
                                if (adapter == null) {
                                    listView.setAdapter(null);
                                }
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (!success) {
                    // A failed first page shows the empty view, and tapping it retries through
                    // onClick. On later pages only the toast appears and the rows already listed
                    // stay.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(buildRequest());
        task.execute();
    }

    /**
     * Sends paging back to the first page and drops the adapter reference, so the next rows build
     * a new adapter instead of appending. The list view keeps its old adapter until then.
     */
    private void resetState() {
        pageIndex = 0;
        adapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        countText.setText("共0种");
    }
    /********************************************** outter interface start **************************************************/

    /**
     * 获取过滤器参数
     *
     * @param filter
     */
    public void setFilter(CommonFilterSelectGoodsInfo filter) {
        // Stores the filter chosen on the filter screen and puts its goodsName into the search box
        // with the cursor at the end. A non-null filter needs a non-null goodsName here.
        this.filter = filter;
        if (this.filter != null) {
            searchEdit.getEditText().setText(this.filter.goodsName);
            searchEdit.getEditText().setSelection(this.filter.goodsName.length());
        }
    }

    /**
     * 初始化加载
     */
    public void init() {
        // resetState has to run first, so loadData builds the page-zero request and its rows
        // create a fresh adapter.
        resetState();
        loadData();
    }
    /********************************************** outter interface end **************************************************/

    @Override
    public void onClick(View v) {
        // Tapping the empty view reloads from page zero. Tapping the filter bar opens the goods
        // filter screen with the current filter.
        switch (v.getId()) {
            case R.id.empty_layout:
                init();
                break;
            case R.id.filter_layout:
                ActivityNavigator.openCommonFilterSelectGoods(activity, "1", filter, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Copies only the goods name into a cloud-goods filter. filter is non-null once initView has
     * run the first request.
     */
    public CommonFilterCloudGoodsInfo buildCloudFilter() {
        CommonFilterCloudGoodsInfo info = new CommonFilterCloudGoodsInfo();
        info.name = filter.goodsName;
        return info;
    }
}
