/*
 * Shows a paged list of inventory in/out bills, ten rows per request, from InAndOutBillListTask.
 * Pulling at the end of the list loads the next page. Clearing the search box, changing its text,
 * tapping retry or calling init resets paging and reloads from the first page. Each request is
 * built from shared mutable state: pageIndex, the search text, selectedStates, materialBillId and
 * filterInfo. The loading flag and the billListTask reference decide whether a new load may start
 * and which task a search change cancels. Intent extras read once in initView decide whether the
 * filter bar is shown and which bill types are requested; setFilter can later replace the filter
 * and the types.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonFilterInAndOutBillInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.InventoryListInAndOutBillsState;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import app.task2.InAndOutBillListTask;
import app.util3.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description(描述):<br> 出入库单列表
 */
public class InventoryBillListFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = InventoryBillListFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout filterLayout;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private LinearLayout emptyLayout;
    private LinearLayout filterButton;
    private TextView totalText;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<InAndOutBillDetail> adapter;
    /**
     * This holds the most recently started task, so the clear and search listeners can cancel a
     * request that is still in flight.
     */
    private InAndOutBillListTask billListTask;
    //构面参数
    private InventoryListInAndOutBillsState inState = null;
    /**
     * This comes from the intent and is sent only when it is non-empty.
     */
    private String materialBillId;
    /**
     * Created lazily with value "-1" and desc "全部". It is used only when the intent's state object
     * has an empty stateList.
     */
    private State defaultState;
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // Cancelling and clearing loading before restarting means the old page is not appended
            // on top of the reset list. It also lets the pull listener, which does nothing while
            // loading is true, work again.
            if (loading) {
                billListTask.cancel(true);
                loading = false;
            }
            init();
        }
    };
    private ClearEditTextForSearch.OnSearchTextChangedListener searchListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onSearchTextChanged(Editable s) {
            if (loading) {
                billListTask.cancel(true);
                loading = false;
            }
            refreshOnSearch();
        }
    };
    /**
     * Returning while loading prevents a second request for the same pageIndex, which would append
     * duplicate rows.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) {
                return;
            }
            loadBills();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            InAndOutBillDetail item = (InAndOutBillDetail) parent.getAdapter().getItem(position);
            if (item == null) {
                return;
            }
            // The second boolean passed to the detail screen is true only when the fragment was
            // opened with an InventoryListInAndOutBillsState extra.
            if (inState != null) {
                ActivityNavigator.openInventoryInAndOutBillDetail(activity, item, true, true, false);
            } else {
                ActivityNavigator.openInventoryInAndOutBillDetail(activity, item, true, false, false);
            }
        }
    };
    /**
     * This counts successful responses since the last reset. buildRequest turns it into the row
     * offset.
     */
    private int pageIndex = 0;
    /**
     * Set in onPreExecute and cleared in onPostExecute, or by the clear and search listeners when
     * they cancel a task.
     */
    private boolean loading = false;
    /**
     * Stays null until setFilter supplies one or the first buildRequest creates an empty one.
     */
    private CommonFilterInAndOutBillInfo filterInfo = null;
    /**
     * May be replaced by reference with the list from the intent's state object or from setFilter,
     * so adding to it can change that list as well.
     */
    private List<State> selectedStates = new ArrayList<State>();

    private void findViews(View rootView) {
        filterLayout = (LinearLayout) rootView.findViewById(R.id.filter);
        searchEdit = (ClearEditTextForSearch) rootView.findViewById(R.id.search_bar);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.ll_retry);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        filterButton = (LinearLayout) rootView.findViewById(R.id.filter_arrow);
        totalText = (TextView) rootView.findViewById(R.id.tv_total);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_items);
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(searchListener);
        filterButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        // PULL_FROM_END means only a pull at the bottom fires refreshListener, which is used to
        // fetch the next page rather than to reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * Without the state extra, the filter bar is shown and no bill types are preset. With it, the
     * bar is hidden and the types come from the extra.
     */
    private void readIntentArgs() {
        inState = (InventoryListInAndOutBillsState) activity.getIntent().getSerializableExtra("InventoryListInAndOutBillsState");
        materialBillId = activity.getIntent().getStringExtra("materialBillId");
        if (inState == null) {
            filterLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(View.GONE);
            if (inState != null && inState.stateList.size() > 0) {
                selectedStates = this.inState.stateList;
            } else {
                if (defaultState == null) {
                    defaultState = new State();
                    defaultState.value = "-1";
                    defaultState.desc = "全部";
                }
                selectedStates.add(defaultState);
            }
        }
        searchEdit.getEditText().setHint("搜索商品名称");
    }

    /**
     * The task is stored in billListTask before execute, so a cancel triggered by search always
     * targets the newest request. buildRequest runs now and captures the current pageIndex.
     */
    private void loadBills() {
        (billListTask = new InAndOutBillListTask(activity,
                new TaskListener<ResponseResult<CommonRowsResult<InAndOutBillDetail>>>() {

                    @Override
                    public void onProgressUpdate(String... message) {
                    }

                    @Override
                    public void onPreExecute() {
                        // Only the first page covers the screen with the loading layout; later
                        // pages rely on the pull indicator.
                        if (pageIndex == 0) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                        retryLayout.setVisibility(View.GONE);
                        loading = true;
                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<CommonRowsResult<InAndOutBillDetail>> result) {
                        // Loading state and the pull animation are reset first, whatever the
                        // outcome, so another pull is possible afterwards.
                        loadingLayout.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        loading = false;
                        boolean succeed = false;
                        String msg = activity.getString(R.string.request_fail);
                        if (null != result) {
                            msg = result.msg;
                            if (result.success) {
                                succeed = true;
                                // pageIndex advances on every successful response, including one
                                // with no rows. For example, after pages 0 and 1 an empty reply
                                // moves it to 3, so the next pull asks for start 30.
                                pageIndex++;
                                String total = null != result.resultObject ? result.resultObject.total : null;
                                if (null != result.resultObject
                                        && result.resultObject.rows.size() > 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    retryLayout.setVisibility(View.GONE);
                                    showBills(result.resultObject.rows);
                                } else {

                                    // Example: pages of 10, 10 and 5 leave 25 rows in the adapter.
                                    // The next pull returns no rows, so "没有更多了" is shown and
                                    // the rows stay, even if total no longer says 25.
                                    if (adapter != null && adapter.getCount() > 0) {
                                        Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Success with no rows and no earlier rows shows the retry
                                        // layout, so tapping it reloads from page 0.
                                        emptyLayout.setVisibility(View.GONE);
                                        retryLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        // msg is the server's msg when a result arrived, otherwise the
                        // request_fail string. A failure past the first page keeps the loaded rows
                        // and only shows the toast.
                        if (!succeed) {
                            if (pageIndex == 0) {
                                retryLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                })).setRequest(buildRequest());
        billListTask.execute();
    }

    /**
     * Paging uses a fixed page size of 10. For example, pageIndex 2 gives start 20 and max 10,
     * which asks for rows 21 to 30.
     */
    private InventoryRequest buildRequest() {
        String searchName = searchEdit.getEditText().getText().toString();
        InventoryRequest request = new InventoryRequest();
        request.start = pageIndex * 10;
        request.max = 10;
        // The company filter is sent only when the session has a user with a current company, and
        // it holds just that one id.
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null && userInfo.curCompany != null) {
            request.companyIds = new ArrayList<>();
            request.companyIds.add(userInfo.curCompany.companyId);
        }
        // The value of each selected state is sent; an empty or null list leaves
        // inventoryInAndOutType unset.
        if (selectedStates != null && selectedStates.size() > 0) {
            request.inventoryInAndOutType = new ArrayList<>();
            for (State state : selectedStates) {
                request.inventoryInAndOutType.add(state.getValue());
            }
        }
        if (!TextUtils.isEmpty(materialBillId)) {
            request.materialBillId = materialBillId;
        }
        //filter 筛选条件
        if (filterInfo != null) {
            // The search box text wins over the filter's own goodsName, and it is written back
            // into filterInfo so the filter screen shows the same text.
            filterInfo.goodsName = searchName;
            request.goodsName = searchName;
            request.goodsCode = filterInfo.goodsCode;
            //添加车牌
            request.carNumber = filterInfo.carNumber;
            request.inventoryInAndOutBillCode = filterInfo.inventoryInAndOutBillCode;
            if (filterInfo.operator != null) {
                request.operatorId = filterInfo.operator.userId;
            }
            if (!TextUtils.isEmpty(filterInfo.startTime)) {
                // Dates are sent as whole days: the start date gets 00:00:00 appended and the end
                // date 23:59:59. An unset date is sent as an empty string.
                request.startTime = filterInfo.startTime + " 00:00:00";
            } else {
                request.startTime = "";
            }
            if (!TextUtils.isEmpty(filterInfo.endTime)) {
                request.endTime = filterInfo.endTime + " 23:59:59";
            } else {
                request.endTime = "";
            }
            if (filterInfo.supplierDetail != null) {//供应商id
                request.supplierId = filterInfo.supplierDetail.supplierId;
            }
        } else {
            // The first request without a filter creates an empty filterInfo that holds only the
            // search text. From then on the first branch runs, and the other fields stay null
            // until setFilter replaces the object.
            filterInfo = new CommonFilterInAndOutBillInfo();
            filterInfo.goodsName = searchName;
            request.goodsName = searchName;
        }
        return request;
    }

    /**
     * When an adapter exists, the new page is appended; otherwise a new adapter over this list is
     * created and attached. resetState nulls the field so that a reload starts a fresh adapter.
     */
    private void showBills(final List<InAndOutBillDetail> bills) {
        if (null != adapter) {
            adapter.addItems(bills);
        } else {
            adapter = new ViewHolderAdapter<InAndOutBillDetail>(activity, bills, R.layout.bill_item) {

                @Override
                public void convert(ViewHolder holder, final InAndOutBillDetail item, int pos) {
                    LinearLayout mainLayout = (LinearLayout) holder.findView(R.id.ll_main);
                    TextView nameText = (TextView) holder.findView(R.id.des);
                    TextView priceText = (TextView) holder.findView(R.id.price);
                    ImageView oldFlag = (ImageView) holder.findView(R.id.oldflag_IV);
                    TextView codeText = (TextView) holder.findView(R.id.code);
                    TextView opearText = (TextView) holder.findView(R.id.operator);
                    TextView timeText = (TextView) holder.findView(R.id.time);

                    if (item.inventoryInAndOutTypeOption != null) {
                        nameText.setText(item.inventoryInAndOutTypeOption.desc);
                    } else {
                        nameText.setText("");
                    }
                    // 无权限时隐藏金额
                    if (UserSession.getAclSet().contains("169")) {
                        priceText.setText("\u00A5" + item.total);
                    } else {
                        priceText.setText("\u00A5***");
                    }
                    if (item.inventoryInAndOutBillCode != null) {
                        codeText.setText(item.inventoryInAndOutBillCode);
                    } else {
                        codeText.setText("");
                    }
                    if (item.operator != null) {
                        opearText.setText("操作人：" + item.operator.realName);
                    } else {
                        opearText.setText("");
                    }
                    if (item.inventoryInAndOutBillDate != null) {
                        timeText.setText(DateUtils.formatDotDateFromDateTime(item.inventoryInAndOutBillDate));
                    } else {
                        timeText.setText("");
                    }
                    // The old-bill marker is set in both branches, so a row never keeps the
                    // visibility it had for a different bill.
                    if (item.isOldInAndOutBill) {
                        oldFlag.setVisibility(View.VISIBLE);
                    } else {
                        oldFlag.setVisibility(View.GONE);
                    }
                }
            };
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The list view keeps its previous adapter until the next successful showBills attaches a new
     * one.
     */
    private void resetState() {
        pageIndex = 0;
        adapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Both branches call init, so any text change, including clearing to empty, reloads page 0
     * with the current text.
     */
    private void refreshOnSearch() {
        if (!TextUtils.isEmpty(searchEdit.getSearchText())) {
            init();
        } else {
            init();
        }
    }

    /**
     * Paging and the views are reset, then page 0 is requested with the current search text,
     * states and filter.
     */
    public void init() {
        resetState();
        loadBills();
    }

    /**
     * findViews must run before setListener and readIntentArgs, which use the views.
     * readIntentArgs must run before init so the first request already carries the intent's states
     * and materialBillId.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        readIntentArgs();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.bills_list_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_arrow:
                // The current filterInfo is handed to the filter screen. After the first request
                // it is non-null, because buildRequest creates it.
                ActivityNavigator.openCommonFilterInAndOutBill(activity, filterInfo);
                break;
            case R.id.ll_retry:
                init();
                break;
            default:
                break;
        }
    }

    /**
     * 设置筛选条件
     */
    public void setFilter(CommonFilterInAndOutBillInfo filterInfo) {
        this.filterInfo = filterInfo;
        if (filterInfo != null) {
            if (filterInfo.inventoryInAndOutType != null && filterInfo.inventoryInAndOutType.size() > 0) {
                selectedStates = this.filterInfo.inventoryInAndOutType;
            }
            searchEdit.getEditText().setText(this.filterInfo.goodsName);
            searchEdit.getEditText().setSelection(this.filterInfo.goodsName.length());
        }
    }
}
