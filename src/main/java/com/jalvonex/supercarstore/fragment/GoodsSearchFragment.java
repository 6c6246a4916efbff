/*
 * Searches goods by keyword ten rows at a time and shows the matches in a list that loads more
 * when pulled from its end. A text change cancels any running GoodsQueryTask and restarts from the
 * first page through init, which calls resetList and then loadGoods. Pulling the list loads the
 * next page unless a query is already in flight. The callbacks share pageIndex, the loading flag,
 * loadTask and the adapter. A successful response advances pageIndex and either creates the
 * adapter or appends to it, while resetList drops the adapter so the next first-page result builds
 * a new one.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.GoodsQueryTask;
import app.util3.TextFormatUtils;

public class GoodsSearchFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = GoodsSearchFragment.class.getSimpleName();
    private Activity activity;

    private ClearEditTextForSearch searchView;
    private EditText searchEdit;
    private LinearLayout loadingLayout;
    private LinearLayout noDataLayout;
    private TextView addGoodsButton;
    private LinearLayout listLayout;
    private TextView goodsCountText;
    private PullToRefreshListView listView;

    private String cardId;


    private GoodsQueryTask loadTask;
    private ViewHolderAdapter adapter;

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable editable) {
            // loading is true only between onPreExecute and onPostExecute of a task created in
            // loadGoods, so loadTask is set whenever this branch runs.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            // init runs the new search with the text now held by searchView, starting from offset
            // 0.
            init();
        }
    };

    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // Clearing cancels any running query and resets the list. Unlike a text change, it
            // issues no query.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            resetList();
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // While a query runs, a pull does not start a second request for the same page.
            if (loading) {
                return;
            }
            loadGoods();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsBillDetail goods = (GoodsBillDetail) parent.getAdapter().getItem(position);
            ActivityNavigator.openGoodsDetail(activity, goods.goodsId);
        }
    };

    /**
     * Number of pages already loaded, which is also the next page to request; it advances only on
     * a successful response.
     */
    private int pageIndex = 0;
    private boolean loading = false;

    private void loadGoods() {
        GoodsServiceRequest request = new GoodsServiceRequest();
        request.key = searchView.getSearchText();
        // The offset is page times page size; for example, pageIndex 2 asks for up to 10 rows
        // starting at row 20.
        request.start = pageIndex * 10;
        request.max = 10;
        // cardId is read from the intent in readArguments and is null when that extra is absent.
        request.cardId = cardId;

        loadTask = new GoodsQueryTask(activity, new TaskListener<ResponseResult<CommonRowsResult<GoodsBillDetail>>>() {

            @Override
            public void onPreExecute() {
                // The full-screen loading layout appears only for the first page; later pages show
                // just the list's pull indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<GoodsBillDetail>> result) {
                // The loading layout is hidden and the pull completed on every outcome, including
                // a null result.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;

                boolean successFlag = false;
                // A null result keeps this network message; otherwise the server's msg is shown if
                // the call failed.
                String msg = activity.getString(R.string.app_net_disable);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        successFlag = true;
                        // Advances even when the page comes back empty, so the next pull asks for
                        // the following offset.
                        pageIndex++;

                        CommonRowsResult<GoodsBillDetail> goodsResult = result.resultObject;
                        // A successful response is expected to carry resultObject; its rows may be
                        // null or empty.
                        List<GoodsBillDetail> goodsList = goodsResult.rows;
                        // New rows are shown; no rows after earlier pages gives a no-more toast;
                        // no rows at all shows the no-data layout and the add button.
                        if (goodsList != null && goodsList.size() > 0) {
                            listLayout.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            addGoodsButton.setVisibility(View.GONE);

                            showGoods(goodsResult);
                        } else if (adapter != null && adapter.getCount() > 0) {
                            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                            addGoodsButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!successFlag) {
                    // A failed first page swaps the list for the no-data layout, while a failed
                    // later page leaves the rows already shown.
                    if (pageIndex == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadTask.setRequest(request);
        loadTask.execute();
    }

    private void resetList() {
        // The list view keeps its old adapter, but listLayout stays hidden until showGoods
        // attaches a new one for the first page.
        goodsCountText.setText("商品数量：0");

        // Starting from zero makes the next loadGoods request offset 0 and makes showGoods build a
        // fresh adapter.
        pageIndex = 0;
        adapter = null;
        loadingLayout.setVisibility(View.GONE);

        noDataLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
    }

    public void init() {
        // The reset must come first so that loadGoods sees pageIndex 0 and a null adapter.
        resetList();
        loadGoods();
    }

    private void bindViews(View view) {
        searchView = (ClearEditTextForSearch) view.findViewById(R.id.et_search);
        searchEdit = searchView.getEditText();
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        noDataLayout = (LinearLayout) view.findViewById(R.id.ll_no_data);
        addGoodsButton = (TextView) view.findViewById(R.id.tv_add_goods);
        listLayout = (LinearLayout) view.findViewById(R.id.ll_list);
        goodsCountText = (TextView) view.findViewById(R.id.tv_goods_count);
        listView = (PullToRefreshListView) view.findViewById(R.id.listCommodity);
    }

    private void setListener() {
        searchView.setOnClearListener(searchClearListener);
        noDataLayout.setOnClickListener(this);
        // Only pulling from the end triggers refreshListener, which loads the next page; the list
        // has no pull-down refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        searchView.setOnSearchTextChangedListener(searchTextWatcher);
        addGoodsButton.setOnClickListener(this);
    }

    private void readArguments() {
        // Read once here and sent with every page request.
        cardId = activity.getIntent().getStringExtra("cardId");

        searchEdit.setHint("搜索商品名称、编码");
        setAddButtonText();
    }

    private void setAddButtonText() {
        addGoodsButton.setText("新增商品");
    }

    private void showGoods(CommonRowsResult<GoodsBillDetail> goodsResult) {
        // 商品数量
        goodsCountText.setText("商品数量：" + goodsResult.total);

        // An existing adapter means this is a later page, so its rows are appended; otherwise this
        // is the first page since the last reset.
        if (adapter != null) {
            adapter.addItems(goodsResult.rows);
        } else {
            adapter = new ViewHolderAdapter<GoodsBillDetail>(
                    activity, goodsResult.rows,
                    R.layout.adapter_goods_search_list) {

                @Override
                public void convert(ViewHolder holder, GoodsBillDetail goods,
                                    int position) {
                    ImageView cloudView = (ImageView) holder.findView(R.id.iv_cloud_mask);
                    TextView nameText = (TextView) holder
                            .findView(R.id.tv_name);
                    TextView codeText = (TextView) holder
                            .findView(R.id.tv_goods_code);
                    TextView priceText = (TextView) holder
                            .findView(R.id.tv_price);
                    TextView tvExistedGoods = (TextView)holder.findView(R.id.tv_sign_existed_goods);
                    ImageView ivGoodsAll = (ImageView) holder.findView(R.id.iv_goods_all);
                    // The iv_goods_all icon is hidden on every row.
                    ivGoodsAll.setVisibility(View.GONE);

                    if (goods != null) {
                        // A cloudGoodsId alone shows the existing-goods tag, while either
                        // cloudGoodsId or cloudTagId shows the cloud mask.
                        if (!TextUtils.isEmpty(goods.cloudGoodsId)) {
                            tvExistedGoods.setVisibility(View.VISIBLE);
                        } else {
                            tvExistedGoods.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(goods.cloudGoodsId) && TextUtils.isEmpty(goods.cloudTagId)) {
                            cloudView.setVisibility(View.GONE);
                        } else {
                            cloudView.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(goods.goodsName)) {
                            // Text containing a closing font tag carries highlight markup and is
                            // rendered through highlightRedText; a null return skips setText.
                            if (goods.goodsName.contains("</font>")) {
                                SpannableString htmlGoodsName = TextFormatUtils
                                        .highlightRedText(goods.goodsName);
                                if (htmlGoodsName != null) {
                                    nameText.setText(htmlGoodsName);
                                }
                            } else {
                                nameText.setText(goods.goodsName);
                            }
                        } else {
                            nameText.setText("");
                        }

                        if (!TextUtils.isEmpty(goods.goodsCode)) {
                            if (goods.goodsCode.contains("</font>")) {
                                SpannableString htmlGoodsCode = TextFormatUtils
                                        .highlightRedText(goods.goodsCode);
                                if (htmlGoodsCode != null) {
                                    codeText.setText(htmlGoodsCode);
                                }
                            } else {
                                codeText.setText(goods.goodsCode);
                            }
                        } else {
                            codeText.setText("");
                        }

                        // The price string is parsed as a float and shown with two decimals, e.g.
                        // "12.5" becomes "¥12.50". An empty price clears the text.
                        if (!TextUtils.isEmpty(goods.price)) {
                            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                            // The string is parsed with Float.valueOf, which throws
                            // NumberFormatException when the price is not numeric.
                            String priceStr = decimalFormat.format(Float.valueOf(goods.price));
                            priceText.setText("¥" + priceStr);
                        } else {
                            priceText.setText("");
                        }
                    } else {
                        nameText.setText("");
                        codeText.setText("");
                        priceText.setText("");
                        cloudView.setVisibility(View.GONE);
                    }
                }
            };
            listView.setAdapter(adapter);
        }
        // Set again on every page with the same listener, which opens the goods detail for the
        // tapped row.
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        // bindViews must run before setListener and readArguments, because both use the bound
        // views. initView starts no query, so the first one comes from a text change or an outside
        // call to init.
        readArguments();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_search_goods;
    }

    @Override
    public void onClick(View v) {
        // The no-data layout also routes clicks here, but only tv_add_goods acts.
        if (v.getId() == R.id.tv_add_goods) {
            // Passes a filter built from the untrimmed search text, then false, 0 and that same
            // text.
            ActivityNavigator.openAddCloudGoodsList(activity,buildFilter(),false,0,searchView.getEditText().getText().toString());
        }
    }

    public CommonFilterCloudGoodsInfo buildFilter(){
        CommonFilterCloudGoodsInfo commonFilterCloudGoodsInfo = new CommonFilterCloudGoodsInfo();
        // Only name is set on the filter.
        commonFilterCloudGoodsInfo.name = searchView.getEditText().getText().toString();
        return commonFilterCloudGoodsInfo;
    }

    public String getKeyword(){
        return searchView.getEditText().getText().toString();
    }
}
