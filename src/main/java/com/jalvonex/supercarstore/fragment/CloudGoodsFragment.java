/*
 * Shows a searchable list of cloud goods that loads ten rows per page through CloudGoodsListTask,
 * and opens an edit screen for goods not yet downloaded. initView binds the views and listeners.
 * It then either applies a filter passed in the activity intent or reads the category, position
 * and key extras. Clearing or editing the search text cancels any load in flight and calls init,
 * which resets paging and requests page zero. A pull at the list end requests the next page. The
 * listeners and the task callback all share page, loading, loadTask, listAdapter and filter, and
 * buildRequest reads page and filter when each request is built.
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
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.CloudGoodsListTask;
import app.util3.TextFormatUtils;

import java.util.List;

public class CloudGoodsFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = CloudGoodsFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private LinearLayout headerLayout;
    private LinearLayout filterLayout;
    private TextView titleView;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<CloudGoodsInfo> listAdapter;
    private ClearEditTextForSearch searchEdit;
    private TextView searchButton;
    private CommonFilterCloudGoodsInfo filter;
    /**
     * Set in onPreExecute and cleared in onPostExecute, or by a search listener when it cancels
     * loadTask. While it is true, a pull-to-refresh is ignored.
     */
    private boolean loading = false;
    /**
     * Zero-based index of the next page to ask for. buildRequest turns it into start = page * 10,
     * so page 2 asks for rows from 20. It only advances after a successful response.
     */
    private int page = 0;
    /**
     * Holds the most recent task. The search listeners cancel it only while loading is true, and
     * loading is only set once a task has been created.
     */
    private CloudGoodsListTask loadTask;

    /**
     * These four fields are only filled by readIntentArgs, so they keep their defaults when the
     * intent carries a filter. They are passed on when a row is opened.
     */
    private GoodsSubCategory subCategory;
    private GoodsCategory goodsCategory;
    private boolean fromEditMaterial;
    private int position;

    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // Cancelling and clearing loading first means a later pull is not refused because of
            // the abandoned request.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            init();
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable editable) {
            // Same steps as the clear listener; refreshList ends in init, which restarts from page
            // zero with the new text.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            refreshList();
        }
    };
    // Loads the next page when the list is pulled from the end
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Returning here keeps two requests from running at once, which would both advance
            // page.
            if (loading)
                return;
            loadPage();
        }
    };

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();

        // A filter from the intent takes priority. applyFilter only stores it and sets the search
        // text, so no load is started directly on this path.
        CommonFilterCloudGoodsInfo commonFilterCloudGoodsInfo = (CommonFilterCloudGoodsInfo) activity.getIntent().getSerializableExtra("CommonFilterCloudGoodsInfo");
        if (commonFilterCloudGoodsInfo != null) {
            applyFilter(commonFilterCloudGoodsInfo);
        } else {
            readIntentArgs();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_cloud_goods;
    }

    private void findViews(View rootView) {
        searchEdit = (ClearEditTextForSearch) rootView.findViewById(R.id.searchEdit);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.headerLayout);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.filterLayout);
        titleView = (TextView) rootView.findViewById(R.id.TitleText);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.cloudGs_listview);
        searchButton = (TextView) rootView.findViewById(R.id.searchButton);
    }

    private void setListener() {
        searchEdit.setOnClearListener(searchClearListener);
        searchEdit.setOnSearchTextChangedListener(searchTextListener);
        searchButton.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        // Only a pull at the bottom triggers the listener, and loadPage treats it as a request for
        // the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * When an adapter exists, new rows are appended through addItems. Otherwise an adapter is
     * built over this list and set on the list view. resetPaging clears the adapter, so the first
     * page after a reset replaces the old rows instead of adding to them.
     */
    private void showCloudGoods(List<CloudGoodsInfo> cloudGoods) {
        if (null != listAdapter) {
            listAdapter.addItems(cloudGoods);
        } else {
            listAdapter = new ViewHolderAdapter<CloudGoodsInfo>(activity, cloudGoods, R.layout.cloud_goods_item) {

                @Override
                public void convert(ViewHolder holder, final CloudGoodsInfo cloudGoods, final int position) {
                    LinearLayout llRoot = (LinearLayout) holder.findView(R.id.ll_root);
                    TextView tvCloudGoodsName = (TextView) holder.findView(R.id.tv_cloud_goods_name);
                    TextView goodsCode = (TextView) holder.findView(R.id.tv_goods_code);
                    TextView tvPrice = (TextView) holder.findView(R.id.tv_price);
                    ImageView iv = (ImageView) holder.findView(R.id.iv);
                    TextView tvHasDownLoad = (TextView) holder.findView(R.id.tv_has_download);
                    // Text holding font tags comes back because buildRequest asks for
                    // highlighting. It is passed through highlightRedText, and if that returns
                    // null the view's text is left as it was.
                    if (!TextUtils.isEmpty(cloudGoods.name)) {
                        if (cloudGoods.name.contains("</font>")) {
                            SpannableString spannableString = TextFormatUtils.highlightRedText(cloudGoods.name);
                            if (null != spannableString) {
                                tvCloudGoodsName.setText(spannableString);
                            }
                        } else {
                            tvCloudGoodsName.setText(cloudGoods.name);
                        }
                    } else {
                        tvCloudGoodsName.setText("");
                    }

                    if (!TextUtils.isEmpty(cloudGoods.cloudGoodsCode)) {
                        if (cloudGoods.cloudGoodsCode.contains("</font>")) {
                            SpannableString spannableString = TextFormatUtils.highlightRedText(cloudGoods.cloudGoodsCode);
                            if (null != spannableString) {
                                goodsCode.setText(spannableString);
                            }
                        } else {
                            goodsCode.setText(cloudGoods.cloudGoodsCode);
                        }
                    } else {
                        goodsCode.setText("");
                    }

                    // An empty price shows a fixed placeholder instead of a symbol-prefixed
                    // amount.
                    if (!TextUtils.isEmpty(cloudGoods.price)) {
                        tvPrice.setText("\u00A5" + cloudGoods.price);
                    } else {
                        tvPrice.setText("无");
                    }

                    // Downloaded goods are greyed out and their listener is set to null, which
                    // clears any listener an earlier bind put on this view. Only goods not yet
                    // downloaded open the editor.
                    if (cloudGoods.hasDownload) {
                        tvHasDownLoad.setVisibility(View.VISIBLE);
                        iv.setVisibility(View.GONE);
                        tvPrice.setTextColor(activity.getResources().getColor(R.color.text_gray));
                        llRoot.setOnClickListener(null);
                        llRoot.setBackgroundColor(activity.getResources().getColor(R.color.grey_cf));
                    } else {
                        tvHasDownLoad.setVisibility(View.GONE);
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageResource(R.drawable.ic_download);
                        tvPrice.setTextColor(activity.getResources().getColor(R.color.text_gray_primary));
                        llRoot.setBackgroundResource(R.drawable.bg_item);
                        llRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Passes the trimmed search text, the intent-derived categories
                                // and the fragment's own position field, not the row's position
                                // parameter.
                                ActivityNavigator.openGoodsEditByCategory(activity, searchEdit.getEditText().getText().toString().trim(), cloudGoods, goodsCategory,subCategory, CloudGoodsFragment.this.position, fromEditMaterial);
                            }
                        });
                    }
                }
            };
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Builds a request for ten rows at start page * 10; for example, page 3 gives start 30. With a
     * filter, its code, type, brand, car, model and category are copied, and the current text is
     * written back into filter.name. Without one, a new filter holding only the name is created,
     * so filter is non-null afterwards.
     */
    private CloudGoodsListRequest buildRequest() {
        String name = searchEdit.getEditText().getText().toString();
        CloudGoodsListRequest request = new CloudGoodsListRequest();
        request.needHighlight = true;
        request.start = page * 10;
        request.max = 10;

        // 每次搜索都要name
        if (null != filter) {
            filter.name = name;
            request.cloudGoodsCode = filter.cloudGoodsCode;
            request.cloudGoodsType = filter.cloudGoodsType;
            request.brand = filter.brand;
            request.carId = filter.carId;
            request.modelDetail = filter.modelDetail;
            if (!"-1".equals(request.cloudGoodsType)) {
                request.cloudGoodsType = filter.cloudGoodsType;
            }
            request.cloudCategoryId = filter.cloudCategoryId;
        } else {
            filter = new CommonFilterCloudGoodsInfo();
            filter.name = name;
        }

        // A car item on the filter overrides the carId copied above.
        CarItem carItem = filter.carItem;
        if (null != carItem) {
            request.carId = carItem.carId;
        }
        // The name is only sent when non-empty; otherwise request.name keeps its default.
        if (!TextUtils.isEmpty(name)) {
            request.name = name;
        }
        return request;
    }

    private void loadPage() {
        // The request is built before the task starts, so the value of page at this call fixes
        // which rows are asked for.
        CloudGoodsListRequest request = buildRequest();

        loadTask = new CloudGoodsListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<CloudGoodsInfo>>>() {
            @Override
            public void onPreExecute() {
                // The full loading layout shows only for the first page; later pages rely on the
                // pull indicator.
                if (page == 0)
                    loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... onProgressUpdate) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<CloudGoodsInfo>> result) {
                loadingLayout.setVisibility(View.GONE);
                // The pull indicator is ended and loading cleared before the outcome is checked,
                // so both happen on failure too.
                listView.onRefreshComplete();
                loading = false;
                boolean isSuccess = false;
                String msg = activity.getString(R.string.data_exception);
                if (null != result) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // page advances before the rows are checked, so an empty successful page
                        // also moves it on.
                        page++;
                        if (result.resultObject != null) {
                            String totalStr = result.resultObject.total;
                            if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                List<CloudGoodsInfo> cloudGoodsList = result.resultObject.rows;
                                showCloudGoods(cloudGoodsList);
                            } else {
                                // No rows on a later page, or while the adapter already holds total
                                // rows, means the end was reached. Otherwise the result is treated
                                // as an empty list.
                                if (null != listAdapter && (page > 1 || listAdapter.getCount() == Integer.valueOf(totalStr).intValue())) {
                                    Toast.makeText(activity, "\u6CA1\u6709\u66F4\u591A\u4E86", Toast.LENGTH_SHORT).show();
                                } else {
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // On failure, msg is the server message, or data_exception when there was no
                // result. The list is only hidden when nothing has been loaded yet.
                if (!isSuccess) {
                    if (page == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadTask.setRequest(request);
        loadTask.execute();
    }

    /**
     * Clearing the adapter makes the next showCloudGoods build and set a new one. The loading
     * layout is shown straight away, before the request starts.
     */
    private void resetPaging() {
        page = 0;
        listAdapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Both branches end in init, so any text change reloads from the first page.
     */
    private void refreshList() {
        if (TextUtils.isEmpty(searchEdit.getText())) {
            init();
        } else {
            init();
        }
    }

    /**
     * Public entry that stores the filter and puts its name in the search box with the caret at
     * the end. filter.name must be non-null here.
     */
    public void applyFilter(CommonFilterCloudGoodsInfo filter) {
        this.filter = filter;
        if (filter != null) {
            searchEdit.getEditText().setText(this.filter.name);
            searchEdit.getEditText().setSelection(this.filter.name.length());
        }
    }

    /**
     * Resets paging and then loads, so the request built in loadPage always asks for page zero.
     */
    public void init() {
        searchEdit.getEditText().setHint("搜索云商品名称");
        resetPaging();
        loadPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterLayout:
                // Opens the filter screen with the current filter, which is still null if no
                // request has been built yet.
                ActivityNavigator.openCommonFilterCloudGoods(activity, filter);
                break;
            case R.id.searchButton:
                // Opens the goods editor with the untrimmed search text and no goods item.
                ActivityNavigator.openGoodsEditFromList(activity, searchEdit.getEditText().getText().toString(), null, fromEditMaterial, position);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the extras the row click later passes on. A non-empty key only fills the search box
     * and starts no load here; without a key, init loads the first page.
     */
    private void readIntentArgs() {
        subCategory = (GoodsSubCategory) activity.getIntent().getSerializableExtra("subCategory");
        goodsCategory = (GoodsCategory) activity.getIntent().getSerializableExtra("goodsCategory");
        fromEditMaterial = activity.getIntent().getBooleanExtra("isFromEditMaterialList", false);
        position = activity.getIntent().getIntExtra("position", 0);
        String key = activity.getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(key)) {
            searchEdit.getEditText().setText(key);
            searchEdit.getEditText().setSelection(searchEdit.getEditText().length());
        } else {
            init();
        }
    }
}
