/*
 * Lists active suppliers ten at a time from ListSuppliersTask, filtered by the search box, and
 * lets the user mark one row. pageIndex, loading, selectedPosition and supplierAdapter are shared
 * by the request callbacks, the search and clear listeners and onClick. A new search resets paging
 * and drops the adapter, while pulling at the list end fetches and appends the next page. A
 * supplier passed in the "supplierDetail" extra is preselected by id as pages arrive. Confirm
 * returns the marked row in a RESULT_OK intent, and reset clears it and posts a
 * "clear_select_supplier" event.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.ListSuppliersTask;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ListSuppliersRequest;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectSupplierAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String tag = SelectSupplierAct.class.getSimpleName();

    private Activity activity;

    private LinearLayout loadingLayout;//进度
    private LinearLayout emptyLayout;//空背景

    private TextView titleView;
    private ClearEditTextForSearch searchEdit;
    private PullToRefreshListView supplierListView;
    private Button clearButton;
    private Button confirmButton;
    /**
     * Read from the "supplierDetail" extra; null when the caller passed none, in which case
     * nothing is preselected.
     */
    private SupplierDetail initialSupplier;
    private ViewHolderAdapter supplierAdapter;
    /**
     * Holds the latest task so the search and clear listeners can cancel it while a load is
     * running.
     */
    private ListSuppliersTask supplierRequestTask;

    /*********************************
     * init
     **************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(com.jalvonex.supercarstore.R.layout.select_supplier_act);
        super.onCreate(savedInstanceState);
        activity = SelectSupplierAct.this;
        this.findViews();
        this.bindListeners();
        this.loadInitialData();
    }

    private void findViews() {
        loadingLayout = (LinearLayout) findViewById(com.jalvonex.supercarstore.R.id.loading_layout_2);
        emptyLayout = (LinearLayout) findViewById(com.jalvonex.supercarstore.R.id.empty_layout_2);
        titleView = (TextView) findViewById(com.jalvonex.supercarstore.R.id.title_view_3);
        searchEdit = (ClearEditTextForSearch) findViewById(com.jalvonex.supercarstore.R.id.cet);
        supplierListView = (PullToRefreshListView) findViewById(com.jalvonex.supercarstore.R.id.list_view_2);
        clearButton = (Button) findViewById(com.jalvonex.supercarstore.R.id.btn_reset);
        confirmButton = (Button) findViewById(com.jalvonex.supercarstore.R.id.btn_confirm);
    }

    private void loadInitialData() {
        searchEdit.getEditText().setHint("搜索供应商名称/编码/备注");
        initialSupplier = (SupplierDetail) activity.getIntent()
                .getSerializableExtra("supplierDetail");
        this.requestData();
    }

    /**
     * Number of pages that came back successfully; it sets the next request's start offset.
     */
    private int pageIndex = 0;
    /**
     * True from onPreExecute until onPostExecute; while it is set, pull-to-refresh does not start
     * another page.
     */
    private boolean loading = false;

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Only a pull at the list end triggers a refresh, and here a refresh means loading the
        // next page.
        supplierListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        supplierListView.setOnRefreshListener(refreshListener);
        // Tapping the empty background retries from the first page.
        emptyLayout.setOnClickListener(this);

        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(searchTextListener);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(
                PullToRefreshBase<ListView> refreshView) {
            if (!loading) {
                loadSuppliers();
            }
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable editable) {
            // Cancels the running task and clears the flag so the new search can start again from
            // page 0.
            if (loading) {
                supplierRequestTask.cancel(true);
                loading = false;
            }
            onSearchChanged();
        }
    };

    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if (loading) {
                supplierRequestTask.cancel(true);
                loading = false;
            }
            // Re-reads the intent extra and restarts from page 0 with the search text now cleared.
            loadInitialData();
        }
    };

    /**
     * Index into supplierAdapter of the marked row; -1 means none.
     */
    private int selectedPosition = -1;

    /*********************************
     * 网络请求
     **************/
    private void requestData() {
        // Paging is reset first so the request below starts at offset 0 with a fresh adapter.
        resetPaging();
        loadSuppliers();
    }

    private void onSearchChanged() {
        if (TextUtils.isEmpty(searchEdit.getSearchText())) {
            this.requestData();
        } else {
            this.requestData();
        }
    }

    public void loadSuppliers() {
        final int PAGESIZE = 10;
        // For example, pageIndex 2 gives start 20 and max 10, asking for rows 20 to 29.
        int start = pageIndex * PAGESIZE;
        ListSuppliersRequest request = new ListSuppliersRequest();
        request.key = searchEdit.getSearchText();
        request.start = start;
        request.max = PAGESIZE;
        request.isActive = true;

        supplierRequestTask = new ListSuppliersTask(activity, new TaskListener<ResponseResult<CommonRowsResult<SupplierDetail>>>() {
            @Override
            public void onPreExecute() {
                // The full loading layout is shown only for the first page; later pages show only
                // the pull indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<SupplierDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                loading = false;
                supplierListView.onRefreshComplete();
                boolean success = false;
                String msg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // The page counter advances on every successful response, including one
                        // with no rows; resultObject is dereferenced here without a null check.
                        pageIndex++;
                        List<SupplierDetail> datas = result.resultObject.rows;
                        if (datas != null && datas.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            showSuppliers(result.resultObject.rows);
                        } else if (supplierAdapter != null && supplierAdapter.getCount() > 0) {
                            Toast.makeText(activity, "没有更多了",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!success) {
                    // After a failure the empty layout is shown only if no page has loaded yet;
                    // the toast is shown either way.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        supplierRequestTask.setRequest(request);
        supplierRequestTask.execute();
    }

    private void resetPaging() {
        pageIndex = 0;
        selectedPosition = -1;
        // Dropping the adapter makes the next showSuppliers build a new one instead of appending.
        supplierAdapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.jalvonex.supercarstore.R.id.btn_reset:
                // Clears the marked row and redraws without closing; the event goes to the default
                // EventBus for its subscribers.
                selectedPosition = -1;
                if (supplierAdapter != null) {
                    supplierAdapter.notifyDataSetChanged();
                }
                EventMessage eventMessage = new EventMessage();
                eventMessage.setAction("clear_select_supplier");
                EventBus.getDefault().post(eventMessage);
                break;
            case com.jalvonex.supercarstore.R.id.btn_confirm:
                // The activity finishes in every case, but a result is set only when a row is
                // marked.
                if (selectedPosition!=-1&&supplierAdapter != null && supplierAdapter.getCount() > 0) {
                    SupplierDetail supplierDetail = (SupplierDetail) supplierAdapter.getItem(selectedPosition);
                    Intent intent = new Intent();
                    intent.putExtra("SupplierDetail", supplierDetail);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
                break;
            case com.jalvonex.supercarstore.R.id.empty_layout_2:
                requestData();
                break;
        }
    }

    private void showSuppliers(List<SupplierDetail> suppliers) {
        if (this.supplierAdapter != null) {
            // Later pages are appended, so positions keep counting from the rows already shown.
            supplierAdapter.addItems(suppliers);
        } else {
            this.supplierAdapter = new ViewHolderAdapter<SupplierDetail>(activity,
                    suppliers, com.jalvonex.supercarstore.R.layout.supplier_manager_list_item) {
                @Override
                public void convert(ViewHolder holder, final SupplierDetail supplier, final int position) {
                    LinearLayout mainLl = (LinearLayout) holder.findView(R.id.ll_root);
                    TextView nameTv = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.name_tv_2);
                    TextView supplierNoTv = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.supplier_no_tv);
                    ImageView selectIv = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.select_iv_2);
                    TextView remarkTv = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.remark_tv);

                    nameTv.setText(supplier.supplierName);
                    if (!TextUtils.isEmpty(supplier.supplierCode)) {
                        supplierNoTv.setText("编码：" + supplier.supplierCode);
                    } else {
                        supplierNoTv.setText("编码：");
                    }
                    if (selectedPosition == position) {
                        selectIv.setVisibility(View.VISIBLE);
                    } else {
                        selectIv.setVisibility(View.GONE);
                    }
                    mainLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the tapped index and redraws so that only this row shows the
                            // check.
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                    });
                    if (!TextUtils.isEmpty(supplier.remark))
                        remarkTv.setText("备注：" + supplier.remark);
                    else remarkTv.setText("备注：");
                }
            };
            supplierListView.setAdapter(supplierAdapter);
        }
        // Runs after every page, so a preset supplier that first appears on a later page is still
        // found.
        restoreSelection();
    }

    /**
     * Example: if the preset id matches the fourth row of the second page, the first page finds
     * nothing, and after the append the loop sets selectedPosition to 13; later pages then skip
     * the search.
     */
    private void restoreSelection() {
        // With no preset supplier, or once a row is selected, the current selection is left as it is.
        if (initialSupplier == null || selectedPosition != -1) {
            return;
        }
        if (supplierAdapter == null || supplierAdapter.getCount() <= 0) {
            return;
        }
        for (int i = 0; i < supplierAdapter.getCount(); i++) {
            SupplierDetail pero = (SupplierDetail) supplierAdapter.getItem(i);
            // Ids are compared by calling equals on the preset's supplierId, and the first
            // matching row wins.
            if (initialSupplier.supplierId.equals(pero.supplierId)) {
                selectedPosition = i;
                break;
            }
        }
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }
}
