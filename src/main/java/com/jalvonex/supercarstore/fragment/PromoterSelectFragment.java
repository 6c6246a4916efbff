/*
 * Lets the user search a paged list of promoters and pick one. Each request asks for 10 rows at
 * offset pageIndex * 10; a change or clear of the search text cancels any running task and
 * restarts from page 0 through init and resetList. Pulling at the list's end loads the next page
 * unless a load is already running. Tapping a row posts a "select_promoter" EventMessage carrying
 * the promoter and finishes the activity with RESULT_OK. The listeners and task callbacks share
 * pageIndex, isLoading, adapter and promoterTask.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Promoter;
import com.jalvonex.supercarstore.model.PromoterRequest;
import com.jalvonex.supercarstore.model.PromoterResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.PromoterListTask;

/**
 * 选择推广员
 */

public class PromoterSelectFragment extends BaseProgressFragment implements View.OnClickListener {

    public static final String TAG = PromoterSelectFragment.class.getSimpleName();

    private Activity activity;

    //页面上显示的控件全部抽取出来
    private PullToRefreshListView listView;
    private LinearLayout    loadingLayout;
    private LinearLayout    emptyLayout;
    private ClearEditTextForSearch searchEdit;

    /**
     * This keeps a reference to the running request so the search listeners can cancel it, and
     * each request replaces it.
     */
    private PromoterListTask promoterTask;//当前使用的异步任务
    private ViewHolderAdapter<Promoter> adapter;//推广员列表适配器


    //搜索框监听器
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable text) {
            // A running request is cancelled before a fresh search starts at page 0, so its page
            // is not appended to the new results.
            if (isLoading) {
                promoterTask.cancel(true);
                isLoading = false;
            }
            onSearchChanged();
        }
    };

    //listView监听器
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // One is subtracted from the clicked position before reading the adapter, so a click
            // reported at position 1 reads item 0.
            Promoter promoter = adapter.getItem(position - 1);
            if (promoter != null) {
                EventMessage msg_promoter = new EventMessage();
                msg_promoter.setAction("select_promoter");
                // The action "select_promoter" and key "Promoter" must match whatever subscriber
                // receives the selection.
                msg_promoter.putObject("Promoter", promoter);
                EventBus.getDefault().post(msg_promoter);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    };

    //清除搜索内容监听器
    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if (isLoading) {
                promoterTask.cancel(true);
                isLoading = false;
            }
            init();
        }
    };

    //-----------------------------加载页的数据相关------------------
    private int pageIndex = 0;
    /**
     * This is true from a task's onPreExecute until its onPostExecute, and the pull listener
     * checks it to avoid asking for the same page twice.
     */
    private boolean isLoading = false;

    //刷新监听器
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (isLoading) {
                return;
            }
            requestPromoters();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_search_layout;
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    private void findViews(View contentView) {
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.retry);
        searchEdit = (ClearEditTextForSearch) contentView.findViewById(R.id.filter_edit);
    }

    private void init() {
        searchEdit.getEditText().setHint("请输入推广员姓名，手机号");
        resetList();
    }

    /**
     * The first page after a reset builds a new adapter, and later pages append to it. This relies
     * on resetList having set adapter to null.
     */
    private void showPromoters(List<Promoter> promoters) {
        if (adapter != null) {
            adapter.addItems(promoters);
        } else {
            adapter = new ViewHolderAdapter<Promoter>(activity, promoters, R.layout.promoter_item) {
                @Override
                public void convert(ViewHolder holder, Promoter promoter, int position) {
                    TextView name = (TextView) holder.findView(R.id.name);
                    TextView phone = (TextView) holder.findView(R.id.phone);
                    name.setText(promoter.promoterName);
                    phone.setText(promoter.promoterPhone);
                }
            };
            listView.setAdapter(adapter);
        }
    }

    //请求推广员
    private void requestPromoters() {
        PromoterRequest promoterRequest = new PromoterRequest();
        promoterRequest.key = searchEdit.getSearchText();
        // For example, pageIndex 2 requests start 20 with max 10, which gives rows 20 to 29.
        promoterRequest.start = pageIndex * 10;
        promoterRequest.max = 10;
        promoterTask = new PromoterListTask(activity, new TaskListener<ResponseResult<PromoterResult>>() {
            @Override
            public void onPreExecute() {
                // The full loading view appears only for the first page; later pages rely on the
                // pull indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                isLoading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<PromoterResult> result) {
                // This runs on both success and failure, so the loading view and refresh indicator
                // always stop.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                isLoading = false;
                String msg = activity.getString(R.string.load_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // The page advances on every successful response, including one with no
                        // rows.
                        pageIndex++;
                        if (result.resultObject != null) {
                            List<Promoter> promoters = result.resultObject.rows;
                            if (promoters != null && promoters.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                showPromoters(promoters);
                            } else if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (!isSuccess) {
                    // A failure on the first page swaps the list for the empty layout. A failure
                    // on a later page keeps the rows already shown and only shows the toast.
                    if (pageIndex == 0) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        promoterTask.setRequest(promoterRequest);
        promoterTask.execute();
    }

    private void setListener() {
        searchEdit.setOnClearListener(searchClearListener);
        searchEdit.setOnSearchTextChangedListener(searchTextListener);
        // Loading is triggered only by pulling at the bottom, which fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void resetList() {
        pageIndex = 0;
        // Dropping the adapter makes the next successful page build a fresh list instead of
        // appending to the old rows.
        adapter = null;
        requestPromoters();
    }

    private void onSearchChanged() {
        if (TextUtils.isEmpty(searchEdit.getSearchText().toString())) {
            init();
        } else {
            init();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
