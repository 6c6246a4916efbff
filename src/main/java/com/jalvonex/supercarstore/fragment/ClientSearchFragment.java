/*
 * Lets the user search the company's clients in pages of ten and pick one to bind, returning that
 * client to the calling activity. initView finds the views, attaches the listeners, then calls
 * init, which reads the launch flags, resets paging and requests the first page. Each successful
 * page reply either builds the list adapter or appends to it, advances pageIndex, and switches
 * between the list and an empty layout with an add-client button. Typing or clearing the search
 * cancels a running request and restarts from page zero through init. The isLoading flag, set and
 * cleared by the task callbacks, stops a pull-up refresh from starting a second request.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.CompanyClientListTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CompanyClientListRequest;
import com.jalvonex.supercarstore.model.CompanyClientResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.List;

public class ClientSearchFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = ClientSearchFragment.class.getSimpleName();
    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * 客户搜索框
     */
    private ClearEditTextForSearch searchEditText;

    /**
     * 客户列表
     */
    private PullToRefreshListView clientListView;
    /**
     * 客户列表adatper
     */
    private ViewHolderAdapter<Client> clientAdapter;
    /**
     * 分页加载的索引
     */
    private int pageIndex = 0;
    /**
     * 客户列表加载框体
     */
    private LinearLayout loadingLayout;
    /**
     * 客户列表空布局
     */
    private LinearLayout emptyLayout;
    /**
     * 添加客户按钮
     */
    private TextView addClientButton;

    /**
     * Read from the launch intent extra isMemberAdd (default false) and handed back unchanged in
     * the result intent when a client is confirmed.
     */
    private boolean isMemberAdd;
    /**
     * Read from the launch intent (default true) and passed to each list task through
     * setUseListApi before it runs.
     */
    private boolean isSearchIncludeCarNumber = true;

    @Override
    protected int getContentView() {
        return R.layout.fragment_client_search;
    }

    @Override
    protected void initView(View parent) {
        // The order matters: views must be found before listeners are attached, and init needs
        // both because it sets the hint and starts the first request.
        mActivity = getActivity();
        findViews(parent);
        setListener();
        init();
    }

    /**
     * 实例化控件
     */
    private void findViews(View parent) {
        clientListView = (PullToRefreshListView) parent
                .findViewById(R.id.listView);
        searchEditText = (ClearEditTextForSearch) parent
                .findViewById(R.id.searchEditText);
        emptyLayout = (LinearLayout) parent
                .findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout) parent
                .findViewById(R.id.loadingLayout);
        addClientButton = (TextView) parent.findViewById(R.id.addClientButton);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        searchEditText.setOnClearListener(searchClearListener);
        searchEditText.setOnSearchTextChangedListener(searchTextListener);
        // Only pulling from the end is enabled, so a refresh here always means loading the next
        // page, never reloading from the top.
        clientListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        clientListView.setOnRefreshListener(refreshListener);
        clientListView.setOnItemClickListener(itemClickListener);
        emptyLayout.setOnClickListener(this);
        addClientButton.setOnClickListener(this);
    }

    /**
     * 点击客户弹出绑定该客户的确认框
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (clientAdapter != null) {
                // The clicked position is reduced by one before the adapter lookup, so the first
                // data row is expected at list position 1. A null item ends the click without a
                // dialog.
                Client client = clientAdapter.getItem(position - 1);
                if (client == null) {
                    return;
                }
                displayBindDialog(client);

            }
        }
    };

    /**
     * 上拉刷新监听器
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull made while a page is still loading is dropped. The running task's
            // onPostExecute later finishes the refresh indicator.
            if (isLoading) {
                return;
            }
            // 分页加载
            requestClientPage();

        }
    };

    /**
     * 是否正在加载
     */
    private boolean isLoading = false;
    /**
     * 列表请求task
     */
    private CompanyClientListTask clientListTask;

    /**
     * 启动界面，重置客户列表
     */
    public void init() {
        isMemberAdd = mActivity.getIntent().getBooleanExtra("isMemberAdd", false);
        isSearchIncludeCarNumber = mActivity.getIntent().getBooleanExtra("isSearchIncludeCarNumber", true);
        searchEditText.getEditText().setHint("请输入姓名、手机号");
        // Resetting pageIndex to 0 and dropping the adapter makes the next non-empty reply build a
        // fresh adapter that replaces the old list, instead of appending to it.
        pageIndex = 0;
        clientAdapter = null;
        requestClientPage();
    }

    /**
     * 更新客户列表
     */
    private void updateClientList(List<Client> clients) {
        // The first non-empty page after a reset creates the adapter and binds it to the list.
        // Every later page is appended to that same adapter, and the list is told to redraw.
        if (clientAdapter == null) {
            clientAdapter = new ViewHolderAdapter<Client>(mActivity, clients, R.layout.client_list_item) {
                @Override
                public void convert(ViewHolder holder, Client client, int position) {
                    TextView clientNameText = (TextView) holder.findView(R.id.clientNameText);
                    TextView clientLevelText = (TextView) holder.findView(R.id.clientLevelText);
                    TextView clientPhoneText = (TextView) holder.findView(R.id.clientPhoneText);
                    clientNameText.setText(client.clientName);
                    if (client.clientLevelOption != null) {
                        clientLevelText.setText(client.clientLevelOption.getDesc());
                    }
                    clientPhoneText.setText(client.clientPhone);
                }
            };
            clientListView.setAdapter(clientAdapter);
        } else {
            clientAdapter.addItems(clients);
            clientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求客户列表
     */
    private void requestClientPage() {


        CompanyClientListRequest request = new CompanyClientListRequest();

        request.key = searchEditText.getSearchText();
        // The offset comes from the page count and a fixed page size of ten. For example,
        // pageIndex 2 gives start 20 and asks for rows 20 to 29.
        request.start = pageIndex * 10;
        request.max = 10;
        // The task is kept in a field so the search listeners can cancel it while isLoading is
        // true.
        clientListTask = new CompanyClientListTask(mActivity, new TaskListener<ResponseResult<CompanyClientResult>>() {

            @Override
            public void onPreExecute() {

                // The loading layout covers only the first page. Later pages do not show it.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                isLoading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<CompanyClientResult> result) {
                loadingLayout.setVisibility(View.GONE);
                // The refresh indicator is finished and isLoading is cleared on every reply,
                // failures included, so another pull can start a request.
                clientListView.onRefreshComplete();
                // The error text starts as the network failure tip. It is replaced by the server
                // message whenever any result arrives.
                String errMsg = mActivity.getString(R.string.network_fail_tip);
                isLoading = false;
                boolean isSuccess = false;
                if (result != null) {
                    String total;
                    errMsg = result.msg;
                    if (result.success) {

                        isSuccess = true;

                        if (result.resultObject != null) {
                            total = result.resultObject.total;
                            // pageIndex advances on every successful reply that has a result
                            // object, even when its rows are empty. After the first page loads it
                            // is 1, so the next request starts at offset 10.
                            pageIndex++;
                            if (result.resultObject.rows != null
                                    && result.resultObject.rows.size() > 0) {


                                clientListView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                addClientButton.setVisibility(View.GONE);

                                List<Client> clients = result.resultObject.rows;


                                updateClientList(clients);


                            } else {

                                // An empty later page, or one when the adapter already holds total
                                // rows, means the end was reached. The existing list stays and only
                                // a toast appears. With no adapter yet, total is not parsed and the
                                // empty layout with the add button is shown.
                                if (clientAdapter != null && (pageIndex > 1 || clientAdapter.getCount() == Integer.valueOf(total))) {
                                    Toast.makeText(mActivity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    clientListView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    addClientButton.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                    }


                }
                // A failure before any page has loaded shows the empty layout with the add button.
                // A failure while paging keeps the rows already shown and only shows the toast.
                if (!isSuccess) {
                    if (pageIndex == 0) {
                        clientListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        addClientButton.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onProgressUpdate(String... values) {
            }

        });
        // Both settings must be applied before execute, which starts the request.
        clientListTask.setUseListApi(isSearchIncludeCarNumber);
        clientListTask.setRequest(request);
        clientListTask.execute();
    }


    /**
     * 搜索监听器
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // A running request is cancelled before the search restarts from page zero with the
            // new text.
            if (isLoading) {
                clientListTask.cancel(true);
                isLoading = false;
            }
            resetSearch();

        }
    };

    /**
     * 清空搜索监听器
     */
    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            if (isLoading) {
                clientListTask.cancel(true);
                isLoading = false;
            }
            init();
        }
    };

    /**
     * 重置搜索
     */
    private void resetSearch() {
        // Both branches restart through init, so any text change, to empty or not, reloads from
        // page zero.
        if (TextUtils.isEmpty(searchEditText.getSearchText().toString())) {
            init();
        } else {
                init();

        }
    }

    /**
     * 是否绑定dialog
     */
    private void displayBindDialog(final Client client) {
        // Confirming returns the client and the isMemberAdd flag to the caller with RESULT_OK and
        // closes the activity. Cancelling does nothing, so the user stays on the list.
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(mActivity, null,
                new ConfirmDialog.ConfirmListener<Void>() {
                    @Override
                    public void onConfirm(Void... params) {

                        Intent intent = new Intent();
                        intent.putExtra("Client", client);
                        intent.putExtra("isMemberAdd", isMemberAdd);
                        mActivity.setResult(Activity.RESULT_OK, intent);
                        mActivity.finish();

                    }

                    @Override
                    public void onCancelClick() {
                    }
                });

        confirmDialog.setMessage("确认绑定 " + client.clientName + " 此客户 ?");
        // A new dialog is built on each click, so this check only guards that one instance.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }



    @Override
    public void onClick(View v) {
        // Clicks on the empty layout also arrive here but match no case. The add button opens the
        // client editor and passes the current search text as its second argument.
        switch (v.getId()) {
            case R.id.addClientButton:
                ActivityNavigator.openEditClientInfo(mActivity, searchEditText.getSearchText(), null, null,false);
                break;
        }
    }

}
