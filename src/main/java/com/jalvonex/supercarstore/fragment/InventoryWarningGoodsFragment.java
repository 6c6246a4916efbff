/*
 * Shows a searchable list of inventory goods, loaded ten rows at a time with filter type "2", and
 * shows the total count the server reports. initView binds the views, installs the search, clear,
 * refresh and empty-view listeners, sets the hint and loads page 0. Typing or clearing the search
 * box cancels a running task, stores the new keyword and restarts from page 0. Each row shows the
 * stock total, the alarm number and how far the stock falls below that alarm. pageIndex, loading,
 * keyword and adapter are shared by the listeners and the task callbacks.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import app.task2.InventoryGoodsListTask;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import java.util.List;

/**
 * 物料列表
 */
public class InventoryWarningGoodsFragment extends BaseProgressFragment implements
        View.OnClickListener {
    private static final String TAG = InventoryWarningGoodsFragment.class
            .getSimpleName();

    private Activity activity;

    private ClearEditTextForSearch searchBox;
    private TextView countText;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private LinearLayout listLayout;
    private PullToRefreshListView listView;

    /**
     * Null until the search box is first changed or cleared; it is sent unchanged as the request
     * key.
     */
    private String keyword;
    private InventoryGoodsListTask loadTask;

    /**
     * Null until the first non-empty page arrives; resetPaging clears it so a new search replaces
     * the rows.
     */
    private ViewHolderAdapter<InventoryGoodsItem> adapter;

    private ClearEditTextForSearch.OnClearListener onClearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // The running task is asked to cancel and the flag is cleared, so the reload is not
            // blocked by the old load.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            keyword = "";
            init();
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener onTextChangedListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // Each text change cancels the running load and restarts the list with the current
            // text.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            applySearchKey();
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // pageIndex only advances on a response, so a pull during a load would request the
            // same rows twice.
            if (loading) {
                return;
            }
            loadPage();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            InventoryGoodsItem item = (InventoryGoodsItem) parent.getAdapter().getItem(position);
            if (item == null) {
                return;
            }
            // A row without goods is not clickable in effect; otherwise the goods detail opens by
            // its id.
            if (item.goods != null) {
                ActivityNavigator.openGoodsDetail(activity,
                        item.goods.goodsId);
            }
        }
    };

    private int pageIndex = 0;
    private boolean loading = false;

    private void setListener() {
        searchBox.setOnClearListener(onClearListener);
        searchBox.setOnSearchTextChangedListener(onTextChangedListener);
        emptyLayout.setOnClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(onRefreshListener);
    }

    private void showList(List<InventoryGoodsItem> items) {
        if (adapter != null) {
            adapter.addItems(items);
        } else {
            adapter = new ViewHolderAdapter<InventoryGoodsItem>(activity,items,R.layout.inventory_goods_item) {
                @Override
                public void convert(ViewHolder holder, InventoryGoodsItem bean, int position) {
                    LinearLayout layout = holder.findView(R.id.bill_item_layout);
                    RemoteImageView logo = holder.findView(R.id.img_logo);
                    TextView name = holder.findView(R.id.name);
                    TextView code = holder.findView(R.id.code);
                    TextView descText = holder.findView(R.id.desc);
                    TextView inventoryTotalNum = holder.findView(R.id.inventory_total_num);
                    TextView inventoryNum = holder.findView(R.id.inventory_num);
                    TextView alarmNum = holder.findView(R.id.alarm_num);

                    int resId = R.drawable.app_default;
                    // The default image is shown first and then replaced by the thumbnail, so a
                    // recycled row never keeps another item's picture.
                    logo.showResource(resId);
                    if (bean.goods != null) {
                        logo.loadUrl(bean.goods.thumbnail);
                        // Text containing "</font>" is highlight markup from the server, since
                        // requests set needHighlight. It is turned into a styled string, and if
                        // that conversion returns null the previous text stays.
                        if (!TextUtils.isEmpty(bean.goods.goodsName)&&bean.goods.goodsName.contains("</font>"))
                        {
                            SpannableString str = TextFormatUtils.highlightRedText(bean.goods.goodsName);
                            if (str!=null) {
                                name.setText(str);
                            }
                        }else {
                            name.setText(bean.goods.goodsName);
                        }
                        if (!TextUtils.isEmpty(bean.goods.goodsCode)&&bean.goods.goodsCode.contains("</font>"))
                        {
                            SpannableString str = TextFormatUtils.highlightRedText(bean.goods.goodsCode);
                            if (str!=null) {
                                code.setText(str);
                            }
                        }else {
                            code.setText(bean.goods.goodsCode);
                        }
                        String alarmText = bean.goods.alarmNum;
                        if (alarmText != null) {
                            // The shortfall is the total minus the alarm number, shown only when
                            // negative and as a positive value. For example, total 3 and alarm 5
                            // gives -2, shown as "2"; total 8 and alarm 5 shows "0".
                            float alarmValue = Float.parseFloat(alarmText);
                            alarmNum.setText(DecimalUtils.formatFloat(alarmValue));
                            float inventoryNumValue = bean.inventoryTotalNum - alarmValue;

                            if (inventoryNumValue >= 0) {
                                inventoryNum.setText("0");
                            } else {
                                inventoryNum.setText(DecimalUtils.formatFloat(-inventoryNumValue));
                            }
                        } else {
                            // With no alarm number the alarm shows "无" and the shortfall shows 0.
                            alarmNum.setText("无");
                            inventoryNum.setText("0");
                        }
                    } else {
                        // Rows without goods are blanked explicitly, because reused row views
                        // would otherwise show the previous item.
                        name.setText("");
                        code.setText("");
                        alarmNum.setText("无");
                        inventoryNum.setText("0");
                    }
                    // The stock total is shown for every row, whether or not goods is present.
                    inventoryTotalNum.setText(DecimalUtils.formatFloat(bean.inventoryTotalNum));
                }
            };
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(onItemClickListener);
    }

    private void bindViews(View view) {
        searchBox = (ClearEditTextForSearch) view.findViewById(R.id.search_box);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        listLayout = (LinearLayout) view.findViewById(R.id.listLayout);
        countText = (TextView) view.findViewById(R.id.count);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
    }

    private void setSearchHint() {
        searchBox.getEditText().setHint("搜索商品名称、编号");
    }



    private void loadPage() {
        // The page size is fixed at 10, so pageIndex 3 gives start 30.
        int start = pageIndex * 10;
        InventoryRequest request = new InventoryRequest();
        request.key = keyword;
        // Every request uses filter type "2" and asks for highlighted matches.
        request.inventoryFilterType="2";
        request.start = start;
        request.max = 10;
        request.needHighlight = true;
        loadTask = new InventoryGoodsListTask(activity,
                new TaskListener<ResponseResult<CommonRowsResult<InventoryGoodsItem>>>() {
                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<CommonRowsResult<InventoryGoodsItem>> result) {
                        loadingLayout.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        // The loading layout is hidden, the indicator ended and the flag cleared
                        // before the result is checked, so any outcome allows a new pull.
                        loading = false;

                        String msg = activity
                                .getString(R.string.sendDatafailureinfo);
                        boolean taskSuccess = false;
                        String total = "";// 总条数
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                taskSuccess = true;
                                // Any successful response advances the page, even an empty one.
                                pageIndex++;
                                // total is null when there is no result object, and the count text
                                // only changes when total is non-empty.
                                total = result.resultObject != null ? result.resultObject.total : null;
                                if (!TextUtils.isEmpty(total)) {
                                    countText.setText("共" + total + "种");
                                }
                                if (result.resultObject != null
                                        && result.resultObject.rows.size() > 0) {
                                    listLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    showList(result.resultObject.rows);
                                } else {
                                    // An empty page shows "没有更多了" when it is a later page or
                                    // every counted row is already loaded. Otherwise it shows the
                                    // empty view.
                                    if (adapter != null&& (pageIndex > 1 || TextUtils.isEmpty(total) || adapter.getCount()==Integer.valueOf(total))) {
                                        Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                    } else {
                                        listLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        if (!taskSuccess) {
                            // Only a failure before anything has loaded switches to the empty
                            // view; later failures keep the rows and show the message.
                            if (pageIndex == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        // The full loading layout is shown only for the first page.
                        if (pageIndex == 0) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                        emptyLayout.setVisibility(View.GONE);
                        loading = true;
                    }
                });
        loadTask.setRequest(request);
        loadTask.execute();
    }

    /**
     * Besides dropping the adapter and restoring the loading view, the count text goes back to
     * "共0种" until the first response sets it.
     */
    private void resetPaging() {
        pageIndex = 0;
        adapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        countText.setText("共0种");
    }

    /**
     * A null or empty query is stored as an empty keyword; otherwise the text is stored as typed,
     * and both paths restart from page 0.
     */
    private void applySearchKey() {
        String queryString = searchBox.getSearchText();
        if (TextUtils.isEmpty(queryString)) {
            keyword = "";
            init();
            return;
        }
        keyword = queryString;
        init();
    }

    /**
     * Unlike the date-range list, this has no generation check, so stale results are only avoided
     * through the cancel calls in the search listeners.
     */
    public void init() {
        resetPaging();
        loadPage();
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        setSearchHint();
        // Views must be bound before the listeners and hint are applied, and both must be in place
        // before the first load.
        init();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.emptyLayout:
                init();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentView() {
        // The layout has to contain every id that bindViews looks up, including the count text.
        return R.layout.goods_inventory2;
    }

}
