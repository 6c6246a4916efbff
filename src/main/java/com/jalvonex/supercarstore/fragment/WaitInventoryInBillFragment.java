/*
 * Lists inventory-in bill details page by page with a supplier search, lets the user select bills
 * of one supplier and passes the selection on to the add-inventory-in screen. loadPage requests
 * ten rows at a time and appends them to the shared details list that the adapter renders; init
 * resets that list, the page counter and the adapter and loads page zero, and it runs on start, on
 * search clear and from the search text listener. Selection state lives on the detail objects
 * themselves in isSelected and isCanSelected; toggleSelect rewrites it across all rows and
 * updateSelectionState rebuilds selectedDetails and the confirm button from it. The loading flag
 * and loadTask are shared between the pull-up listener and the search listeners.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryListWaitInventoryInBillRequest;
import com.jalvonex.supercarstore.model.SelectWaitInventoryInBillDetailResult;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.WaitInventoryInBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;
import app.task2.WaitInventoryInBillListTask;
import app.util3.DateUtils;

public class WaitInventoryInBillFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = WaitInventoryInBillFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout, emptyLayout;
    private PullToRefreshListView listView;
    private ClearEditTextForSearch searchEditText;
    /**
     * Number of pages loaded successfully so far; it also gives the next request's offset, and
     * init sets it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Last task started by loadPage, kept so the search listeners can cancel it while it runs.
     */
    private WaitInventoryInBillListTask loadTask;
    private ViewHolderAdapter<WaitInventoryInBillDetail> adapter;
    private Set<String> permissions;
    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Skips the pull while a page is in flight; pageIndex only advances when a page
            // completes, so a second request now would ask for the same offset again.
            if (WaitInventoryInBillFragment.this.loading) {
                return;
            }
            // 上拉加载更多
            loadPage();
        }
    };
    /**
     * True from a task's onPreExecute until its onPostExecute; the search listeners clear it
     * themselves after cancelling.
     */
    private boolean loading = false;
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            // Cancels a running page request and resets the flag before restarting, so the
            // restarted listing is not treated as still loading.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            resetSearch();
        }
    };
    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            // Restarts the listing from page zero with whatever the search field now holds.
            init();
        }
    };
    private Button confirmButton;
    private TextView supplierNameText;
    /**
     * Selected rows that have a supplier, rebuilt by updateSelectionState and copied out when the
     * confirm button is pressed.
     */
    private List<WaitInventoryInBillDetail> selectedDetails = new ArrayList<>();
    /**
     * All rows loaded so far for the current search; the adapter renders this same list object, so
     * it is cleared and appended in place and never reassigned.
     */
    private List<WaitInventoryInBillDetail> details = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.fragment_wait_inventory_in_bill;
    }

    @Override
    protected void initView(View rootView) {
        activity = this.getActivity();
        findViews(rootView);
        setListener();
        checkPermission();
        init();
    }

    private void findViews(View rootView) {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        searchEditText = (ClearEditTextForSearch) rootView.findViewById(R.id.search_edit);
        confirmButton = (Button) rootView.findViewById(R.id.save);
        supplierNameText = (TextView) rootView.findViewById(R.id.supplierName);
    }

    private void setListener() {
        searchEditText.setOnClearListener(searchClearListener);
        searchEditText.setOnSearchTextChangedListener(searchTextListener);
        // Pull only from the end, so the refresh gesture always means loading the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(onRefreshListener);
        confirmButton.setOnClickListener(this);
    }

    private void buildAdapter() {
        // Binds to the shared details list, so rows appended by loadPage show up once the adapter
        // is notified.
        adapter = new ViewHolderAdapter<WaitInventoryInBillDetail>(activity, details, R.layout.item_wait_inventory_in_bill) {

            @Override
            public void convert(ViewHolder viewHolder, final WaitInventoryInBillDetail info, final int position) {
                TextView supplier = viewHolder.findView(R.id.supplier_name);
                TextView total = viewHolder.findView(R.id.total);
                TextView companyText = viewHolder.findView(R.id.companyText);
                TextView billCode = viewHolder.findView(R.id.billCode);
                TextView purchaseTime = viewHolder.findView(R.id.time);
                ImageView select = viewHolder.findView(R.id.select);
                LinearLayout selectLayout = viewHolder.findView(R.id.select_layout);
                TextView billDetail = viewHolder.findView(R.id.billDetail);
                LinearLayout billLayout = viewHolder.findView(R.id.billLayout);
                View divider = viewHolder.findView(com.netease.nim.uikit.R.id.divider);
                // Hides the divider under the last row only; position is compared against details
                // because the adapter renders that list.
                if (position == details.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                // 快递公司
                companyText.setText(info.logisticsCompany);
                // 物流单号
                billCode.setText(info.logisticsBillCode);
                // 采购时间
                if (!android.text.TextUtils.isEmpty(info.purchaseTime)) {
                    purchaseTime.setText(DateUtils.formatDotFromDash(info.purchaseTime));
                } else {
                    purchaseTime.setText("");
                }
                // 供应商
                SupplierDetail supplierDetail = info.supplier;
                if (supplierDetail != null) {
                    supplier.setText(supplierDetail.supplierName);
                } else {
                    supplier.setText("");
                }
                total.setText(info.total);
                // Three states: a selected row shows the chosen icon and toggles on tap; a row
                // with isCanSelected true shows the gray icon and gets no click listener, so it
                // can't be tapped; any other row shows the disabled icon yet still toggles on tap.
                // The listener is set or cleared in every branch because row views are reused.
                if (info.isSelected) {
                    select.setImageResource(R.drawable.bac_choice);
                    selectLayout.setBackgroundResource(R.drawable.shape_blue_line_translate_normal_second);
                    selectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleSelect(position);
                            updateSelectionState();
                        }
                    });
                } else if (info.isCanSelected) {
                    select.setImageResource(R.drawable.bac_bac_gray);
                    selectLayout.setOnClickListener(null);
                    selectLayout.setBackgroundColor(activity.getResources().getColor(cn.udesk.R.color.transparent));
                } else {
                    select.setImageResource(R.drawable.dyn_disable);
                    selectLayout.setBackgroundResource(R.drawable.shape_blue_line_translate_normal_second);
                    selectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleSelect(position);
                            updateSelectionState();
                        }
                    });
                }
                billDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 查看采购入库单
                        ActivityNavigator.openInventoryPurchaseBillDetail(activity, false, info.purchaseBillId, false);
                    }
                });
                billLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the whole detail object to the cancel screen.
                        ActivityNavigator.openCancelInventoryInBill(activity, info);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void checkPermission() {
        permissions = LocalStore.getAclSet();
        // Hides the confirm button when the stored ACL set lacks the entry "73"; the check runs
        // once, from initView.
        if (!permissions.contains("73")) {
            confirmButton.setVisibility(View.GONE);
        }
    }

    private void loadPage() {
        InventoryListWaitInventoryInBillRequest request = new InventoryListWaitInventoryInBillRequest();
        request.key = searchEditText.getSearchText();
        // Offset is ten rows per loaded page: with pageIndex 2 the request asks for rows 20 to 29.
        request.start = 10 * pageIndex;
        request.max = 10;
        loadTask = new WaitInventoryInBillListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                emptyLayout.setVisibility(View.GONE);
                // The full loading layout is shown only for the first page; later pages show only
                // the pull-to-refresh indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                // Ends the pull indicator and clears the flag on every outcome, so the next pull
                // is accepted.
                listView.onRefreshComplete();
                loading = false;
                String failureString = activity.getString(R.string.failure);
                if (result != null) {
                    String resultMsg = result.msg;
                    if (result.success) {
                        // The page counter moves on only for a successful response, so a failed
                        // page is requested again at the same offset on the next pull.
                        pageIndex = pageIndex + 1;
                        if (result.resultObject != null) {
                            String totalSize = result.resultObject.total;
                            if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                                details.addAll(result.resultObject.rows);
                                // The adapter is built over the shared details list for the first
                                // non-empty page and notified for later pages.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    buildAdapter();
                                }
                            } else if (adapter != null && adapter.getCount() > 0) {
                                // Reached when the page came back empty but rows from earlier
                                // pages are listed: the end of the data, so only a toast appears
                                // and the list stays.
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                // Empty first page: nothing to list for this search.
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(activity, failureString, Toast.LENGTH_SHORT).show();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        loadTask.setRequest(request);
        loadTask.execute();
    }

    private void resetSearch() {
        // Both branches end in init, which clears details itself; a non-empty search text also
        // blanks the supplier name shown for the old selection first.
        if (TextUtils.isEmpty(searchEditText.getSearchText().toString())) {
            init();
        } else {
            details.clear();
            supplierNameText.setText("");
            init();
        }
    }

    /**
     * Rebuilds selectedDetails from every row's isSelected; the supplier label ends up showing the
     * last selected row's supplier, and a selected row without a supplier still enables the button
     * but is left out of selectedDetails.
     */
    private void updateSelectionState() {
        Iterator<WaitInventoryInBillDetail> it = details.iterator();
        boolean hasSelection = false;
        selectedDetails.clear();
        while (it.hasNext()) {
            WaitInventoryInBillDetail next = it.next();
            if (next.isSelected) {
                hasSelection = true;
                if (next.supplier != null) {
                    supplierNameText.setText(next.supplier.supplierName);
                    selectedDetails.add(next);
                }
            }
        }
        if (!hasSelection) {
            supplierNameText.setText("");
            confirmButton.setEnabled(false);
            // The disabled look uses a plain light color instead of the drawable used for the
            // enabled state.
            confirmButton.setBackgroundColor(Color.parseColor("#D7E5F6"));
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.shape_blue_solid_line_translate);
        }
    }

    /**
     * Marks rows sharing the selected row's supplierId with isCanSelected false and all others
     * true; with a null selection or null suppliers those rows become true.
     */
    private void updateCanSelect(WaitInventoryInBillDetail selected) {
        for (int i = 0; i < details.size(); i++) {
            WaitInventoryInBillDetail detail = details.get(i);
            if (selected != null && selected.supplier != null && detail.supplier != null && selected.supplier.supplierId.equals(detail.supplier.supplierId)) {
                detail.isCanSelected = false;
            } else {
                detail.isCanSelected = true;
            }
        }
    }

    /**
     * After a deselect every row gets isCanSelected false, which the adapter renders as the
     * disabled icon with a working tap listener.
     */
    private void clearCanSelect() {
        for (int i = 0; i < details.size(); i++) {
            WaitInventoryInBillDetail detail = details.get(i);
            detail.isCanSelected = false;
        }
    }

    /**
     * Flips the tapped row and keeps other rows selected only if they were already selected and
     * share its supplierId, so selections stay within one supplier. Example: rows 0 and 1 from
     * supplier A, row 2 from B, row 0 selected; tapping row 1 selects it, keeps row 0, clears row
     * 2 and sets isCanSelected false on rows 0 and 1 and true on row 2. Deselecting one row leaves
     * its already selected same-supplier rows selected.
     */
    private void toggleSelect(int position) {
        for (int i = 0; i < details.size(); i++) {
            if (i == position) {
                if (details.get(i).isSelected) {
                    details.get(i).isSelected = false;
                    clearCanSelect();
                } else {
                    details.get(i).isSelected = true;
                    updateCanSelect(details.get(i));
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (details.get(i).isSelected && details.get(i).supplier != null && details.get(position).supplier != null && details.get(i).supplier.supplierId.equals(details.get(position).supplier.supplierId)) {
                details.get(i).isSelected = true;
            } else {
                details.get(i).isSelected = false;
            }
        }
        // Runs after every row is updated, so the label, selectedDetails and button match the new
        // flags.
        updateSelectionState();
    }

    public void init() {
        // Starts disabled because the cleared list holds no selection until updateSelectionState
        // runs again.
        confirmButton.setEnabled(false);
        searchEditText.getEditText().setHint("搜索供应商名称/编码");
        emptyLayout.setVisibility(View.GONE);
        details.clear();
        // The old adapter is notified after the clear so the list empties at once; it is then
        // dropped so the first non-empty page builds a new one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        pageIndex = 0;
        adapter = null;
        loadPage();
    }

    @Override
    public void onClick(View v) {
        // Copies selectedDetails into a new list on the result object before opening the add
        // screen.
        if (v.getId() == R.id.save) {
            SelectWaitInventoryInBillDetailResult result = new SelectWaitInventoryInBillDetailResult();
            result.selectWaitInventoryInBillDetail = new ArrayList<>();
            result.selectWaitInventoryInBillDetail.addAll(selectedDetails);
            ActivityNavigator.openAddInventoryIn(activity, result);
        }
    }
}
