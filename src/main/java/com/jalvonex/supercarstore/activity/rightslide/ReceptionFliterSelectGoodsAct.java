/*
 * Shows a side-panel list of goods that the user can search, load ten rows at a time, and tick
 * into a selection keyed by goods id, then hand back to the caller. onCreate wires the views and
 * listeners, restores any earlier selection from the launching intent, and calls reload. reload
 * resets paging and calls loadPage, which sends the search text and page offset through a
 * GoodsQueryTask; its callback either appends rows through applyGoods or shows the empty view or a
 * toast. The loading flag, pageIndex, adapter and selectedGoods are shared between the listeners
 * and the task callback. The confirm button packs selectedGoods into a result intent through
 * buildResult.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.SelectGoodsServiceResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.GoodsQueryTask;

import app.util3.TextFormatUtils;

/**
 * 接车单筛选-选择商品
 */

public class ReceptionFliterSelectGoodsAct extends BaseRightSlideWindowAct implements View.OnClickListener{
    public static final String TAG = ReceptionFliterSelectGoodsAct.class.getSimpleName();
    private Activity activity;

    private LinearLayout rootLayout;
    private TextView titleView;

    private ClearEditTextForSearch searchEdit;

    private LinearLayout loadingLayout;

    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    private Button clearButton;
    private Button confirmButton;

    private GoodsQueryTask queryTask;
    private ViewHolderAdapter<GoodsBillDetail> adapter;
    /**
     * Pull-up loads are ignored while a request is running, because pageIndex only advances in
     * onPostExecute and a second load would ask for the same offset again.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> loadMoreListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading){
                return;
            }
            // 加载下一页
            loadPage();
        }
    };
    /**
     * Set true in onPreExecute, and set false in onPostExecute or when a search listener cancels
     * the running task, so that pull-up loads are not blocked afterwards.
     */
    private boolean loading = false;

    /**
     * Any change to the search text cancels the request in flight and restarts from page 0 with
     * the new text.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable editable) {
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            onSearchCleared();
        }
    };
    /**
     * The clear action also cancels the request in flight and reloads from page 0, using whatever
     * text the field holds afterwards.
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            reload();
        }
    };

    /**
     * Counts pages loaded successfully since the last reload; loadPage turns it into the request
     * offset, e.g. pageIndex 2 gives start 20.
     */
    private int pageIndex = 0;
    /**
     * Keyed by goodsId, so each good is held at most once; getIntentData may replace it with the
     * map passed in by the caller.
     */
    private Map<String, GoodsBillDetail> selectedGoods = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(com.jalvonex.supercarstore.R.layout.reception_fliter_select_goods_service_act);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindListeners();
        getIntentData();
        // Runs last because loadPage and its callback use the views found above and the selection
        // restored from the intent.
        reload();
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    private void findViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        titleView = (TextView) findViewById(R.id.title_textview);
        searchEdit = (ClearEditTextForSearch) findViewById(R.id.search_edit);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        listView = (PullToRefreshListView) findViewById(R.id.lv_select_schedule);
        clearButton = (Button) findViewById(R.id.btn_clear);
        confirmButton = (Button) findViewById(R.id.btn_ok);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(searchWatcher);

        // 为上拉加载更多List设置监听器
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(loadMoreListener);

        emptyLayout.setOnClickListener(this);
    }

    /**
     * Only a non-empty incoming map replaces the default, so a missing extra, a null map or an
     * empty map all start from an empty HashMap.
     */
    private void getIntentData() {
        SelectGoodsServiceResult selectGoodsServiceResult = (SelectGoodsServiceResult)
                activity.getIntent().getSerializableExtra("SelectGoodsServiceResult");
        if (selectGoodsServiceResult!=null){
            if (selectGoodsServiceResult.selectGoods!=null&&selectGoodsServiceResult.selectGoods.size()>0){
                selectedGoods = selectGoodsServiceResult.selectGoods;
            }

        }

        titleView.setText("选择商品");
    }
    /**
     * selectGoods is only set when at least one good is chosen; otherwise it keeps the default of
     * a new SelectGoodsServiceResult.
     */
    public SelectGoodsServiceResult buildResult(){
        SelectGoodsServiceResult result = new SelectGoodsServiceResult();
        if (selectedGoods!=null&&selectedGoods.size()>0){
            result.selectGoods = selectedGoods;
        }
        return result;
    }
    /**
     * Dropping the adapter makes the next applyGoods build a new one and attach it, so new results
     * replace the old rows instead of being appended.
     */
    public void reload(){
        searchEdit.getEditText().setHint("搜索商品名称，编码");
        pageIndex = 0;
        adapter = null;
        loadPage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Returns the selection under the same extra key that getIntentData reads, so the
            // caller can pass it back in to restore the ticks next time.
            case R.id.btn_ok:
                Intent intent = new Intent();
                intent.putExtra("SelectGoodsServiceResult",buildResult());
                activity.setResult(RESULT_OK,intent);
                activity.finish();
                break;
            case R.id.btn_clear:
                clearSelection();
                break;
            // Tapping the empty view retries from the first page.
            case R.id.empty_layout:
                reload();
                break;
        }
    }

    /**
     * 搜索条件改变时刷新列表
     */
    private void onSearchCleared() {
        String searchText = searchEdit.getText().toString();
        if (TextUtils.isEmpty(searchText)) {
            //Search text is cleared, reload default data.
            reload();
        } else {
            reload();
        }
    }

    /**
     * 获取分页数据
     */
    private void loadPage() {
        GoodsServiceRequest request = new GoodsServiceRequest();
        request.key = searchEdit.getText().toString();
        request.start = pageIndex * 10;
        request.max = 10;

        queryTask = new GoodsQueryTask(activity, new TaskListener<ResponseResult<CommonRowsResult<GoodsBillDetail>>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading view is only shown for the first page; later pages show
                // only the list's pull-up footer.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<GoodsBillDetail>> result) {
                // Loading UI and the flag are reset on every outcome before the result is
                // examined.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                // The generic failure text is only used when result is null; otherwise the
                // server's msg is shown on failure.
                String message = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                String total = "0";
                boolean successed = false;
                if (result != null) {
                    message = result.msg;
                    successed = result.success;
                    if (successed) {
                        // Advanced on every success, even when the page comes back empty, so from
                        // pageIndex 2 an empty page moves it to 3.
                        pageIndex++;

                        CommonRowsResult<GoodsBillDetail> scheduleResult = result.resultObject;
                        if (scheduleResult != null) {
                            total = scheduleResult.total;
                        }
                        // Rows are appended only when the page has at least one item.
                        if (scheduleResult != null && scheduleResult.rows.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // apply goods.
                            applyGoods(result.resultObject.rows);
                        } else {
                            // An empty page is reported as the end of the list when rows are
                            // already shown, and they stay; otherwise the empty view
                            // replaces the list.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // 如果失败了
                if (!successed) {
                    if (pageIndex == 0) {
                        // 显示空视图
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queryTask.setRequest(request);
        queryTask.execute();
    }

    /**
     * The first page's list becomes the adapter's data and the adapter is attached; later pages
     * are appended through addItems.
     */
    private void applyGoods(List<GoodsBillDetail> goods) {
        if (adapter != null) {
            adapter.addItems(goods);
        } else {
            adapter = new ViewHolderAdapter<GoodsBillDetail>(activity, goods, com.jalvonex.supercarstore.R.layout.reception_fliter_select_goods_or_service_item) {
                @Override
                public void convert(ViewHolder helper, final GoodsBillDetail item, int position) {
                    LinearLayout rootLayout = (LinearLayout) helper.findView(R.id.ll_root);
                    TextView nameView = (TextView) helper.findView(R.id.tv_good_name);
                    TextView codeView = (TextView) helper.findView(R.id.tv_good_code);
                    ImageView imageView = (ImageView) helper.findView(R.id.iv_select);

                    // set data.
                    if (!TextUtils.isEmpty(item.goodsName)) {
                        // Text containing "</font>" is treated as markup and converted by
                        // highlightRedText; if that returns null, setText is skipped for this row.
                        if (item.goodsName.contains("</font>")) {
                            SpannableString temp = TextFormatUtils.highlightRedText(item.goodsName);
                            if (temp != null) {
                                nameView.setText(temp);
                            }
                        } else {
                            nameView.setText(item.goodsName);
                        }
                    } else {
                        nameView.setText("");
                    }

                    if (!TextUtils.isEmpty(item.goodsCode)) {
                        if (item.goodsCode.contains("</font>")) {
                            SpannableString temp = TextFormatUtils.highlightRedText(item.goodsCode);
                            if (temp != null) {
                                codeView.setText(temp);
                            }
                        } else {
                            codeView.setText(item.goodsCode);
                        }
                    } else {
                        codeView.setText("");
                    }

                    // set listener.
                    rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedGoods.containsKey(item.goodsId)) {
                                removeGoodFrom(item);
                            } else {
                                addGoodTo(item);
                            }
                            if (adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    // The check icon is recomputed from selectedGoods on every bind, so a reused
                    // row view never keeps another item's state.
                    if (selectedGoods != null && selectedGoods.containsKey(item.goodsId)) {
                        imageView.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
                    } else {
                        imageView.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
                    }
                }
            };
                listView.setAdapter(adapter);
        }
    }

    /**
     * If the id is already present, the object stored first is kept.
     */
    private void addGoodTo(GoodsBillDetail item) {
        if (!selectedGoods.containsKey(item.goodsId)) {
            selectedGoods.put(item.goodsId,item);
        }
    }

    private void removeGoodFrom(GoodsBillDetail item) {
        if (selectedGoods.containsKey(item.goodsId)) {
            selectedGoods.remove(item.goodsId);
        }
    }

    /**
     * Empties the map in place and redraws the rows; the panel stays open, and confirming
     * afterwards returns a result with no selectGoods set.
     */
    private void clearSelection() {
        if (selectedGoods!=null&&selectedGoods.size()>0){
            selectedGoods.clear();
        }
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
}
