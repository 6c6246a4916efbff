/*
 * Shows a right-side sliding panel with a search box where the user picks one supplier, and posts
 * the choice on EventBus instead of returning an activity result. onCreate binds views and
 * listeners, reads the current supplier and optional cloud goods or tag ids from the intent, then
 * runs a first query. Each text change or clear starts a new query built from the search text and
 * those ids; a successful non-empty response rebuilds the adapter and re-checks the current
 * supplier if it is in the new list. The loading flag and queryTask tie the query callbacks to the
 * text listener, which cancels a running query before starting the next.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CloudData;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.QuerySupplierRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;

import de.greenrobot.event.EventBus;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.SupplierListTask;

public class SelectSaleSupplierListAct extends BaseRightSlideWindowAct implements
        android.view.View.OnClickListener {
    public static final String TAG = SelectSaleSupplierListAct.class.getSimpleName();

    private Activity activity;

    private ClearEditTextForSearch searchEdit;
    // 列表
    private ListView listView;
    // 处理中
    private LinearLayout loadingLayout;
    // 数据为空
    private LinearLayout emptyLayout;
    // 重置按钮
    private Button resetButton;
    // 确认按钮
    private Button confirmButton;
    /**
     * Rebuilt on each successful non-empty query; confirm reads the chosen supplier from whichever
     * adapter is current.
     */
    private ViewHolderAdapter<Company> adapter;

    /**
     * The supplier to pre-check; it comes from the intent and is overwritten on confirm with the
     * chosen row.
     */
    private Company selectedCompany;
    private String cloudGoodsId;
    private String cloudTagId;

    // 正在加载中
    private boolean loading = false;

    /**
     * Holds the latest query started, so the text listener can cancel it while loading is true.
     */
    private SupplierListTask queryTask;

    /**
     * 搜索框文本框变化
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener textListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // 如果当前有线程正在查询供应商,则取消当前线程
            if (loading) {
                // Requests cancellation of the query still in flight and clears the flag before
                // the next query starts.
                queryTask.cancel(true);
                loading = false;
            }
            searchSuppliers();
        }
    };

    /**
     * 搜索框清除按钮点击
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // 刷新并加载最新的供应商
            reloadSuppliers();
        }
    };

    private int itemCount = 0;

    /**
     * Index into the current adapter's list, or -1 for no choice; confirm treats -1 as posting no
     * supplier.
     */
    private int selectedIndex = -1;

    /**
     * 显示列表
     * 
     * @Title: showList
     * @param suppliers
     */
    private void showList(List<Company> suppliers) {
        // Each query builds a new adapter. selectedIndex is cleared on each reload and is only
        // set below when selectedCompany's id appears in the new list.
        selectedIndex = -1;
        adapter = new ViewHolderAdapter<Company>(activity, suppliers,

        R.layout.item_adapter_select_supplier_list) {

            @Override
            public void convert(ViewHolder holder, final Company supplier, final int position) {
                LinearLayout rootLayout = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
                TextView nameTextView = (TextView) holder.findView(R.id.tv_small_task_name);
                ImageView checkImageView = (ImageView) holder.findView(R.id.iv_check);
                View dividerView = holder.findView(com.netease.nim.uikit.R.id.divider);

                nameTextView.setText(supplier.getDesc());

                // Only the row at selectedIndex shows the check mark, so at most one supplier
                // appears chosen.
                if (selectedIndex == position) {
                    checkImageView.setVisibility(View.VISIBLE);
                } else {
                    checkImageView.setVisibility(View.GONE);
                }

                rootLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap replaces any earlier choice; the redraw removes the old row's
                        // mark.
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                });
            }

        };
        listView.setAdapter(adapter);

        // 选中当前的供应商
        if (selectedCompany != null && adapter != null) {
            // Matches by companyId, so the preset supplier is checked even when the list holds a
            // different object for it, e.g. a search leaving it third sets selectedIndex to 2,
            // while a search that excludes it leaves -1.
            for (int i = 0; i < adapter.getCount(); i++) {
                Company postVo = adapter.getItem(i);
                if (selectedCompany.companyId.equals(postVo.companyId)) {
                    selectedIndex = i;
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新并加载最新的供应商列表
     * 
     * @Title: reloadSuppliers
     */
    private void reloadSuppliers() {
        querySuppliers();
    }

    private void readIntentExtras() {
        selectedCompany = (Company) activity.getIntent().getSerializableExtra("selectCompany");
        cloudGoodsId = activity.getIntent().getStringExtra("cloudGoodsId");
        cloudTagId = activity.getIntent().getStringExtra("cloudTagId");
    }

    /**
     * 获取供应商列表
     * 
     * @Title: querySuppliers
     */
    private void querySuppliers() {
        QuerySupplierRequest querySupplierRequest = new QuerySupplierRequest();
        // The current search text is sent as the name filter on every query, including the first
        // one from onCreate.
        querySupplierRequest.companyName = searchEdit.getSearchText();
        // A cloud goods id takes priority: when both ids are given only cloudGoodsId is sent, and
        // with neither, cloudData stays unset.
        if (!TextUtils.isEmpty(cloudGoodsId)) {
            querySupplierRequest.cloudData = new CloudData();
            querySupplierRequest.cloudData.cloudGoodsId = cloudGoodsId;
        } else if (!TextUtils.isEmpty(cloudTagId)) {
            querySupplierRequest.cloudData = new CloudData();
            querySupplierRequest.cloudData.cloudTagId = cloudTagId;
        }

        queryTask = new SupplierListTask(activity,
                new TaskListener<ResponseResult<List<Company>>>() {

                    @Override
                    public void onPreExecute() {
                        loadingLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        // Set before the request runs, so a text change in the meantime knows
                        // there is a query to cancel.
                        loading = true;
                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<List<Company>> result) {
                        loadingLayout.setVisibility(View.GONE);
                        loading = false;
                        String error = activity.getString(R.string.net_error);
                        boolean netSuccess = false;
                        if (result != null) {
                            // The server's msg replaces the generic network text whenever a
                            // response exists.
                            error = result.msg;
                            netSuccess = result.success;
                        }
                        if (netSuccess) {
                            // A successful empty result hides the list but keeps the old adapter
                            // and selectedIndex, so confirm can still return a row from the
                            // earlier results.
                            if (result.resultObject != null && result.resultObject.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                List<Company> suppliers = result.resultObject;
                                showList(suppliers);
                            } else {
                                // 没有符合条件的供应商
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        if (!netSuccess) {
                            if (itemCount == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        queryTask.setRequest(querySupplierRequest);
        queryTask.execute();
    }

    /**
     * 搜索供应商
     * 
     * @Title: searchSuppliers
     */
    private void searchSuppliers() {
        // Both branches reload the same way, because querySuppliers reads the current search text
        // itself whether it is empty or not.
        if (TextUtils.isEmpty(searchEdit.getSearchText().toString())) {
            // 刷新数据并加载
            reloadSuppliers();
        } else {
            // 刷新数据并加载
            reloadSuppliers();
        }
    }

    /**
     * 添加监听器
     * 
     * @Title: bindListeners
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(textListener);
    }

    /**
     * 初始化组件
     * 
     * @Title: findViews
     */
    private void findViews() {
        searchEdit = (ClearEditTextForSearch) findViewById(R.id.et_staff_person_search);
        listView = (ListView) findViewById(R.id.lv_small_task_list);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        resetButton = (Button) findViewById(R.id.btn_reset);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            // With no row chosen or no list loaded, the same action is posted carrying null in
            // place of a supplier.
            if (selectedIndex == -1 || adapter == null) {
                // 清空已选中的供应商
                EventMessage msg = new EventMessage();
                msg.setAction("select_sale_supplier_action");
                msg.putObject("selectCompany", null);
                EventBus.getDefault().post(msg);
            } else {
                // The index is resolved against the adapter now shown, so it must belong to that
                // list.
                selectedCompany = adapter.getItem(selectedIndex);
                // 通知已选中的供应商
                EventMessage msg = new EventMessage();
                msg.setAction("select_sale_supplier_action");
                msg.putObject("selectCompany", selectedCompany);
                EventBus.getDefault().post(msg);
            }
            // The panel closes after posting in both cases; no activity result is set.
            activity.finish();
            break;
        case R.id.btn_reset:
            // Reset only clears the choice; unlike confirm it neither posts nor closes the panel.
            selectedIndex = -1;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_sale_supplier_list);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindListeners();
        readIntentExtras();
        // The first query runs with whatever text the search box holds on creation.
        reloadSuppliers();
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

}
