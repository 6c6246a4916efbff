/*
 * Abstract base for a search screen that opens from the bottom, with a paged pull-up list and an
 * on-screen custom keyboard instead of the system one. Typing into the box or clearing it resets
 * paging to the first page and calls refresh, then loadMore. Pulling from the list end asks for
 * the next page. Subclasses implement loadMore to request rows using getSearchText and getOffset,
 * call showLoading to mark a request in flight, and pass the response to handleResult.
 * handleResult clears the in-flight flag and advances the page count only on success. The loading
 * flag keeps pulls from overlapping and lets a new search cancel the pending request through
 * cancelRequest.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.app.Activity;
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
public abstract class BaseSearchListAct<T> extends BaseBottom2TopWindowAct implements View.OnClickListener {
    public final static String TAG = BaseSearchListAct.class.getSimpleName();
    public Activity activity;
    private LinearLayout rootLayout;
    private ClearEditTextForSearch searchEditText;
    private TextView cancelView;
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private KeyBoardView2 keyBoardView;
    /**
     * Row offset of the next request, kept equal to pageIndex times 10.
     */
    private int offset;
    /**
     * Number of pages that loaded successfully since the last reload; 0 means no page has arrived
     * yet.
     */
    private int pageIndex = 0;
    /**
     * Set by showLoading and cleared by handleResult or by a text change.
     */
    private boolean loading = false;
    private PullToRefreshBase.OnRefreshListener<ListView> loadMoreListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull made while a request is still running is ignored, so the same page is never
            // requested twice.
            if (loading)
                return;
            // Example: after two successful pages pageIndex is 2, so offset is 20 and the request
            // starts at the 21st row.
            offset = pageIndex * 10;
            loadMore();
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener textChangeListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable editable) {
            // Any request still running is cancelled and the flag cleared before the new search
            // starts.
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

    private void reload() {
        // Resets to the first page. refresh runs before loadMore, so the subclass can reset its
        // rows before page 0 is requested.
        pageIndex = 0;
        offset = pageIndex * 10;
        refresh();
        loadMore();
    }

    private void searchAgain() {
        // Both branches reload, so every text change, empty or not, restarts the search from page
        // 0.
        if (TextUtils.isEmpty(searchEditText.getInputText().toString())) {
            reload();
        } else {
            reload();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the parent's animation and window
        // setup run with the layout already in place.
        setContentView(com.jalvonex.supercarstore.R.layout.base_search_list_act);
        super.onCreate(savedInstanceState);
        activity = this;
        bindViews();
        bindListeners();
        searchEditText.getEditText().requestFocus();
        searchEditText.getEditText().setHint(getSearchHint());
        //显示自定义键盘
        showKeyBoardView();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        searchEditText.setOnClearListener(clearListener);
        searchEditText.setOnSearchTextChangedListener(textChangeListener);
        // Only pulling from the list end is enabled, so a pull loads the next page and never
        // refreshes from the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(loadMoreListener);
        keyBoardView.setKeyListener(keyListener);
    }

    /**
     * 显示键盘
     */
    private void showKeyBoardView() {
        //隐藏系统键盘
        SoftKeyboardUtils.disableSoftInput(searchEditText.getEditText());
        keyBoardView.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        searchEditText = (ClearEditTextForSearch) findViewById(com.jalvonex.supercarstore.R.id.cet);
        cancelView = (TextView) findViewById(com.jalvonex.supercarstore.R.id.cancel_view);
        listView = (PullToRefreshListView) findViewById(com.jalvonex.supercarstore.R.id.list_view_2);
        emptyLayout = (LinearLayout) findViewById(com.jalvonex.supercarstore.R.id.empty_layout_2);
        loadingLayout = (LinearLayout) findViewById(com.jalvonex.supercarstore.R.id.loading_layout_2);
        keyBoardView = (KeyBoardView2) findViewById(com.jalvonex.supercarstore.R.id.key_board_view);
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


    /**
     * Subclasses call this with a response and their adapter. It first hides the loading view,
     * ends the pull gesture and clears the loading flag, so even a null result allows the next
     * load. Rows are passed to showRows only when the page is non-empty.
     */
    protected void handleResult(ResponseResult<CommonRowsResult<T>> result, ViewHolderAdapter adapter) {
        loadingLayout.setVisibility(View.GONE);
        listView.onRefreshComplete();
        loading = false;
        // The default failure text is kept only for a null result. Otherwise the server's msg
        // replaces it, even when that msg is null.
        String msg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
        boolean success = false;
        if (result != null) {
            msg = result.msg;
            if (result.success) {
                success = true;
                // Incremented for every successful reply, including an empty page, so the next
                // pull asks for the following offset.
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

        // If nothing has loaded yet, a failure shows the empty view. Every failure toasts the
        // message.
        if (!success) {
            if (pageIndex == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLoading() {
        // The full loading view appears only for the first page; later pages rely on the list's
        // pull indicator.
        loading = true;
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


    private KeyBoardView2.KeyPressListener keyListener = new KeyBoardView2.KeyPressListener() {
        @Override
        public void onKeyPressed(String keyValue) {
            // Typed keys are inserted at the cursor rather than appended, so editing mid-text
            // works.
            int index = searchEditText.getEditText().getSelectionStart();
            searchEditText.getEditText().getText().insert(index, keyValue);
        }

        @Override
        public void onDelete() {
            // The text is copied to check that something exists to delete before the cursor
            // position is read.
            StringBuffer content = new StringBuffer();
            content.append(searchEditText.getEditText().getText().toString());
            if (content.toString().length() > 0) {
                int index = searchEditText.getEditText().getSelectionStart();
                // 光标在开头时没有可删除的字符
                if (index > 0) {
                    searchEditText.getEditText().getText().delete(index - 1, index);
                }
            }
        }
    };


    public abstract void refresh();

    public abstract void cancelRequest();

    public abstract void showRows(List<T> rows);

    public abstract String getSearchHint();

    /**
     * Fixed at 10, which is the same multiplier used to compute offset.
     */
    public int getPageSize() {
        return 10;
    }
}
