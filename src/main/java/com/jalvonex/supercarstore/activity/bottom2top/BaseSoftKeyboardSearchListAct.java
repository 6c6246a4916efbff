/*
 * Abstract base for a search screen that opens from the bottom, with a paged pull-up list and the
 * system soft keyboard, which is shown on open. It also reads a "state" string from the launching
 * intent for subclasses. Typing or clearing resets paging and calls refresh, then loadMore.
 * Pulling from the list end loads the next page. Here the pull listener and reload set the loading
 * flag themselves before calling loadMore, and handleResult clears it.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView2;

import java.util.List;

import adapter2.ViewHolderAdapter;

import app.util3.SoftKeyboardUtils;

/**
 * 从下至上的搜索列表界面
 */
public abstract class BaseSoftKeyboardSearchListAct<T> extends BaseBottom2TopWindowAct implements View.OnClickListener {
    public final static String TAG = BaseSoftKeyboardSearchListAct.class.getSimpleName();
    public Activity activity;
    private LinearLayout rootLayout;
    private ClearEditTextForSearch searchEditText;
    private TextView cancelView;
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    /**
     * Filled from the "state" intent extra during onCreate and null when absent; subclasses read
     * it through getState.
     */
    public String state;
    private int offset;
    /**
     * Count of pages loaded successfully since the last reload; 0 means the list has no page yet.
     */
    private int pageIndex = 0;
    private boolean loading = false;
    private PullToRefreshBase.OnRefreshListener<ListView> loadMoreListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull made while a request is running is ignored so pages are not requested twice.
            if (loading)
                return;
            // Example: with pageIndex 3 the offset is 30, so the next page starts at the 31st row.
            offset = pageIndex * 10;
            // The flag is set here, before loadMore, because showLoading in this class only
            // changes the views.
            loading = true;
            loadMore();
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener textChangeListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable editable) {
            // Any pending request is cancelled and the flag cleared so the new search starts
            // fresh.
            if (loading) {
                cancelRequest();
                loading = false;
            }
            searchAgain();
        }
    };

    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            reload();
        }
    };

    private KeyBoardView2.KeyPressListener keyListener = new KeyBoardView2.KeyPressListener() {
        @Override
        public void onDelete() {
            if (new StringBuffer().append(searchEditText.getEditText().getText().toString())
                    .toString().length() > 0) {
                int index = searchEditText.getEditText().getSelectionStart();
                searchEditText.getEditText().getText().delete(index - 1, index);
            }
        }

        @Override
        public void onKeyPressed(String keyValue) {
            int index = searchEditText.getEditText().getSelectionStart();
            searchEditText.getEditText().getText().insert(index, keyValue);
        }
    };

    protected void reload() {
        // Returns to the first page. refresh runs before loadMore so the subclass can reset its
        // rows first.
        pageIndex = 0;
        offset = pageIndex * 10;
        refresh();
        loading = true;
        loadMore();
    }

    private void searchAgain() {
        // Both branches reload, so every text change restarts the search at offset 0.
        if (TextUtils.isEmpty(searchEditText.getInputText().toString())) {
            reload();
        } else {
            reload();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the parent's window setup runs with the
        // content in place.
        setContentView(com.jalvonex.supercarstore.R.layout.base_search_list_act2);
        super.onCreate(savedInstanceState);
        activity = this;
        bindViews();
        bindListeners();
        // Reads the "state" extra during creation, so getState returns it for every later request.
        getIntentData();
        showSoftKeyboard();
        searchEditText.getEditText().requestFocus();
        searchEditText.getEditText().setHint(getSearchHint());
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        searchEditText.setOnClearListener(clearListener);
        searchEditText.setOnSearchTextChangedListener(textChangeListener);
        // Pull-from-end only, so a pull always means loading the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(loadMoreListener);
    }

    /**
     * 显示键盘
     */
    private void showSoftKeyboard() {
        SoftKeyboardUtils.showKeyboard(searchEditText.getEditText(), activity);
    }

    private void getIntentData() {
        Intent intent = activity.getIntent();
        state = intent.getStringExtra("state");
    }

    private void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        searchEditText = (ClearEditTextForSearch) findViewById(com.jalvonex.supercarstore.R.id.cet);
        cancelView = (TextView) findViewById(com.jalvonex.supercarstore.R.id.cancel_view);
        listView = (PullToRefreshListView) findViewById(com.jalvonex.supercarstore.R.id.list_view_2);
        emptyLayout = (LinearLayout) findViewById(com.jalvonex.supercarstore.R.id.empty_layout_2);
        loadingLayout = (LinearLayout) findViewById(com.jalvonex.supercarstore.R.id.loading_layout_2);
    }

    public PullToRefreshListView getListView() {
        return listView;
    }

    public abstract void loadMore();


    /**
     * 本页面索搜得关键字
     */
    public String getSearchText() {
        return searchEditText.getInputText();
    }


    public int getOffset() {
        return offset;
    }

    public String getState() {
        return state;
    }


    /**
     * Subclasses pass their response and adapter here. The loading view is hidden, the pull
     * gesture ended and the flag cleared before the result is inspected, so a null result still
     * unblocks the next load.
     */
    protected void handleResult(ResponseResult<CommonRowsResult<T>> result, ViewHolderAdapter adapter) {
        loadingLayout.setVisibility(View.GONE);
        listView.onRefreshComplete();
        loading = false;
        // The default failure text survives only for a null result; otherwise the server's msg
        // replaces it.
        String msg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
        boolean success = false;
        if (result != null) {
            msg = result.msg;
            if (result.success) {
                success = true;
                // Incremented on any successful reply, including an empty one, so the following
                // pull moves on by 10 rows.
                pageIndex++;
                String mTotal = result.resultObject.total;
                if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    showRows(result.resultObject.rows);
                } else {// 服务器返回结果为空
                    // An empty page while the adapter already holds rows means the end of
                    // the list, and the loaded rows stay with the toast.
                    // Otherwise the list is hidden and the empty view shown.
                    if (adapter != null && adapter.getCount() > 0) {
                        Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // On failure before any page has loaded, the empty view replaces the list area. A toast is
        // shown in every failure case.
        if (!success) {
            if (pageIndex == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLoading() {
        // Only the first page shows the full loading view; later pages use the list's own pull
        // indicator.
        if (pageIndex == 0)
            loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.jalvonex.supercarstore.R.id.cancel_view:
                finish();
                break;
        }
    }


    public abstract void refresh();

    public abstract void cancelRequest();

    public abstract void showRows(List<T> rows);

    public abstract String getSearchHint();

    /**
     * Fixed at 10, matching the multiplier used to compute offset.
     */
    public int getPageSize() {
        return 10;
    }
}
