/*
 * Shows a paged, searchable and filterable list of purchase-out bills, ten per page, with more
 * loaded by pulling from the end of the list. init cancels any running load, resets paging and
 * calls loadData. loadData builds a request from the current page, the search box text and
 * filterInfo, then appends each successful page to the adapter. Search text changes, clearing the
 * box, setFilter and the retry view all restart from page zero through init, while a pull loads
 * the next page. The loading flag and loadTask are shared, so a new search can cancel the task in
 * flight and a pull is ignored while one runs.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.FilterSelectPurchaseOutListInfo;
import com.jalvonex.supercarstore.model.InventoryListPurchaseOutBillRequest;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import permission.LocalStore;
import app.task2.PurchaseOutListTask;
import app.util3.DateUtils;

import java.util.List;
import java.util.Set;

public class PurchaseOutListFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = PurchaseOutListFragment.class.getSimpleName();
    private Activity activity;

    private ClearEditTextForSearch searchEdit;
    private LinearLayout filterButton;
    private LinearLayout refreshLayout, noDataLayout,loadingLayout;
    private TextView emptyHint;
    private PullToRefreshListView listView;
    /**
     * The task most recently started by loadData; init and the search listener cancel it when
     * loading is true.
     */
    private PurchaseOutListTask loadTask;
    /**
     * Null until the first non-empty page arrives; later pages are appended to it. resetPaging
     * nulls it so the next page builds a new adapter.
     */
    private ViewHolderAdapter adapter;


    /**
     * Current filter. onClick passes it to the filter screen, setFilter replaces it, and
     * buildRequest copies its fields into each request.
     */
    private FilterSelectPurchaseOutListInfo filterInfo;
    private State purchaseOutBillState;
    private State billRepaymentState;

    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            keyword = "";
            init();
        }
    };
    private String keyword = "";
    private ClearEditTextForSearch.OnSearchTextChangedListener searchListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            // Cancels the load in flight before starting over for the new text.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            onKeywordChanged();
        }
    };
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Ignores the pull while a page is loading, so a pull does not start a second request
            // for the same page.
            if (loading) {
                return;
            }
            loadData();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items come from the list's adapter by position; a null item is ignored.
            PurchaseOutDetail info = (PurchaseOutDetail) parent.getAdapter().getItem(position);
            if (info == null) {
                return;
            }
            ActivityNavigator.openInventoryPurchaseOutBillDetail(activity, false, info.purchaseOutBillId);
        }
    };
    /**
     * Zero-based index of the next page to request. loadData's success handler increments it, and
     * resetPaging sets it back to zero.
     */
    private int pageIndex = 0;
    private boolean loading = false;


    /**
     * Appends to the existing adapter or, on the first page after a reset, creates one and sets it
     * on the list.
     */
    private void showList(List<PurchaseOutDetail> data) {
        if (adapter != null) {
            adapter.addItems(data);
        } else {
            adapter = new ViewHolderAdapter<PurchaseOutDetail>(activity, data, R.layout.item_inventory_purchase_out_list) {
                @Override
                public void convert(ViewHolder helper, PurchaseOutDetail info, int position) {
                    LinearLayout layoutBg = helper.findView(R.id.layout_bg);
                    TextView tvSupplierName = helper.findView(R.id.tv_supplier_name);
                    TextView tvBillPaymentPaySatate = helper.findView(R.id.tv_bill_payperiod_state);
                    TextView tvState = helper.findView(R.id.tv_state);
                    ImageView ivOldOrder = helper.findView(R.id.iv_old_order);
                    TextView tvCode = helper.findView(R.id.tv_code);
                    TextView tvMoney = helper.findView(R.id.tv_purchase_money);
                    TextView tvCreator = helper.findView(R.id.tv_creator);
                    TextView tvCreateTime = helper.findView(R.id.tv_create_time);
                    if (info.supplier != null) {
                        tvSupplierName.setText(info.supplier.supplierName);
                    } else {
                        tvSupplierName.setText("");
                    }
                    if (info.billRepaymentStateOption != null) {
                        tvBillPaymentPaySatate.setText(info.billRepaymentStateOption.getDesc());
                    } else {
                        tvBillPaymentPaySatate.setText("");
                    }
                    if (info.purchaseOutBillStateOption != null) {
                        tvState.setText(info.purchaseOutBillStateOption.getDesc());
                    } else {
                        tvState.setText("");
                    }
                    // The amount is shown only when the stored ACL set exists and contains "169";
                    // otherwise it is masked.
                    Set<String> aclSet = LocalStore.getAclSet();
                    if (aclSet != null && aclSet.contains("169")) {
                        if (info.paid != null) {
                            tvMoney.setText("\u00A5" + info.paid);
                        } else {
                            tvMoney.setText("");
                        }
                    } else {
                        tvMoney.setText("\u00A5***");
                    }

                    if (info.purchaseOutBillCode != null) {
                        tvCode.setText(info.purchaseOutBillCode);
                    } else {
                        tvCode.setText("");
                    }
                    if (info.isOldPurchaseBill) {
                        ivOldOrder.setVisibility(View.VISIBLE);
                    } else {
                        ivOldOrder.setVisibility(View.GONE);
                    }
                    if (info.creator != null) {
                        tvCreator.setText("创建人：" + info.creator.realName);
                    } else {
                        tvCreator.setText("");
                    }
                    if (info.dateCreated != null) {
                        tvCreateTime.setText(DateUtils.formatDotDateFromDateTime(info.dateCreated));
                    } else {
                        tvCreateTime.setText("");
                    }
                }

            };
            listView.setAdapter(adapter);
        }


        listView.setOnItemClickListener(itemClickListener);
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(searchListener);
        refreshLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // Only a pull from the end triggers the listener, so the pull works as load-more rather
        // than reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    private void findViews(View view) {
        searchEdit = (ClearEditTextForSearch) view.findViewById(R.id.et_keyword);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadLinear);
        refreshLayout = (LinearLayout) view.findViewById(R.id.emptyLinear);
        noDataLayout = (LinearLayout) view.findViewById(R.id.ll_no_data);
        filterButton = (LinearLayout) view.findViewById(R.id.ll_filter);
        emptyHint = (TextView) view.findViewById(R.id.tv_empty_hint);
        listView = (PullToRefreshListView) view.findViewById(R.id.main_listview);
    }


    /**
     * Page start is pageIndex times the page size of 10, so page 0 asks for rows 0 to 9 and
     * pageIndex 2 starts at row 20.
     */
    private InventoryListPurchaseOutBillRequest buildRequest() {
        InventoryListPurchaseOutBillRequest request = new InventoryListPurchaseOutBillRequest();
        request.start = pageIndex * 10;
        request.max = 10;
        request.key = searchEdit.getEditText().getText().toString();

        if (filterInfo != null) {
            request.goodsName = filterInfo.goodsName;
            request.goodsCode = filterInfo.goodsCode;
            request.purchaseOutBillCode = filterInfo.purchaseOutBillCode;
            // Dates are widened to the whole day: the start gets midnight and the end gets the
            // last second, so both end days are included.
            if (!TextUtils.isEmpty(filterInfo.startTime)) {
                request.startTime = filterInfo.startTime + " 00:00:00";
            }
            if (!TextUtils.isEmpty(filterInfo.endTime)) {
                request.endTime = filterInfo.endTime + " 23:59:59";
            }
            if (filterInfo.purchaseOutUser != null) {
                request.purchaseOutUserId = filterInfo.purchaseOutUser.userId;
            }
            if (filterInfo.supplierDetail != null) {
                request.supplierId = filterInfo.supplierDetail.supplierId;
            }
            // "-1" is the default value set in initFilterState. It means no state filter, so it is
            // left out of the request.
            if (filterInfo.purchaseOutBillState != null && !"-1".equals(filterInfo.purchaseOutBillState.getValue())) {
                request.purchaseOutBillState = filterInfo.purchaseOutBillState.getValue();
            }
            if (filterInfo.billRepaymentState != null && !"-1".equals(filterInfo.billRepaymentState.getValue())) {
                request.billRepaymentState = filterInfo.billRepaymentState.getValue();
            }
        } else {
            // With no filter, a fresh filterInfo records only the key, so the filter button later
            // passes the current search text.
            filterInfo = new FilterSelectPurchaseOutListInfo();
            filterInfo.key = searchEdit.getEditText().getText().toString();
        }
        return request;
    }

    /**
     * Supplies "-1" defaults for any state not yet set, and makes sure filterInfo exists with both
     * states before the first request.
     */
    private void initFilterState() {
        searchEdit.getEditText().setHint("搜索商品名称");
        if (purchaseOutBillState == null) {
            purchaseOutBillState = new State();
            purchaseOutBillState.value = "-1";
            purchaseOutBillState.desc = "全部";
        }
        if (billRepaymentState == null) {
            billRepaymentState = new State();
            billRepaymentState.value = "-1";
            billRepaymentState.desc = "无";
        }
        if (filterInfo == null) {
            filterInfo = new FilterSelectPurchaseOutListInfo();
        }

        if (purchaseOutBillState != null) {
            filterInfo.purchaseOutBillState = purchaseOutBillState;
        }
        if (billRepaymentState != null) {
            filterInfo.billRepaymentState = billRepaymentState;
        }
    }

    private void readIntentState() {
        // Overwrites the bill state with the "State" extra. When the extra is absent this is null,
        // and initFilterState puts the default back.
        purchaseOutBillState = (State) activity.getIntent().getSerializableExtra("State");
    }

    private void loadData() {
        loadTask = new PurchaseOutListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<PurchaseOutDetail>>>() {

            @Override
            public void onPreExecute() {
                // The full-screen loading view appears only for the first page; later pages rely
                // on the pull indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                refreshLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... message) {
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<PurchaseOutDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // Cleared before the reply is handled, so a pull right after a reply can start the
                // next page.
                loading = false;
                String msg = activity.getString(R.string.connection_fail);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    if (success) {
                        // Advances only on success, so the next pull requests a failed page again.
                        pageIndex++;
                        String totalStr = result.resultObject != null ? result.resultObject.total : null;
                        if (result.resultObject != null && result.resultObject.rows.size() > 0) {
                            // With rows present the retry view is hidden and ll_no_data is shown;
                            // an empty first page hides ll_no_data again.
                            noDataLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            showList(result.resultObject.rows);
                        } else {
                            // An empty page after rows have loaded means the end was reached on a
                            // later page, or once the count equals the server total.
                            if (adapter != null && totalStr != null && (pageIndex > 1 || adapter.getCount() == Integer.valueOf(totalStr))) {
                                // For example, an empty reply for the second page leaves pageIndex
                                // at 2 here, so the toast appears. An empty first page after a
                                // reset has no adapter and falls to the retry view.
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (!success) {
                    // Only the first page switches to the retry view on failure; a failed later
                    // page keeps the loaded rows and just shows a toast.
                    if (pageIndex == 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is built when loadData runs, so it captures pageIndex and the filter as they
        // are at that moment.
        loadTask.setRequest(buildRequest());
        loadTask.execute();
    }

    /**
     * Nulls the adapter so the next page replaces the old rows instead of appending to them, and
     * shows the loading view meanwhile.
     */
    private void resetPaging() {
        pageIndex = 0;
        adapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Both branches store the text, or an empty string, in keyword and restart from page zero.
     */
    private void onKeywordChanged() {
        String key = searchEdit.getSearchText();
        if (TextUtils.isEmpty(key)) {
            keyword = "";
            init();
            return;
        }
        keyword = key;
        init();
    }

    /**
     * Takes the filter screen's result and keeps its two states as the current ones when it is
     * non-null, then reloads from page zero. A null filter is stored as null, and buildRequest
     * then creates a new one.
     */
    public void setFilter(FilterSelectPurchaseOutListInfo filterInfo) {
        this.filterInfo = filterInfo;
        if (this.filterInfo != null) {
            this.purchaseOutBillState = this.filterInfo.purchaseOutBillState;
            this.billRepaymentState = this.filterInfo.billRepaymentState;
        }
        this.init();
    }

    /**
     * Stops a running request before resetting, then starts page zero.
     */
    public void init() {
        if (loading) {
            loadTask.cancel(true);
            loading = false;
        }
        resetPaging();
        loadData();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_inventory_purchase_out_list;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        // Intent state is read before initFilterState, so the defaults only fill what the intent
        // did not supply.
        readIntentState();
        initFilterState();
        init();
    }

    @Override
    public void onClick(View v) {
        // The filter button opens the filter screen with the current filterInfo; the empty/retry
        // layout reloads from page zero.
        switch (v.getId()) {
            case R.id.ll_filter:
                ActivityNavigator.openFilterSelectPurchaseOutList(activity, filterInfo);
                break;
            case R.id.emptyLinear:
                init();
                break;
            default:
                break;
        }
    }
}
