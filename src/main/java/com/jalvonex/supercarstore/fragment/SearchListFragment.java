/*
 * Hosts a search box, a pull-to-refresh list and an action button for part and brand keyword
 * searches. On each text change a list task flagged as loading is cancelled, the keyword is
 * stored, init hides the result layouts, and paging resets to page 0 before loadData is called.
 * Pulling from the end of the list calls loadData unless a load is flagged as running. Item
 * clicks, the action button, the button matched as search_button and the search box's click action
 * each open another screen through ActivityNavigator.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import adapter2.ViewHolderAdapter;
import app.task2.ListMemberCardSortTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

/**
 * 数据搜索
 */
public class SearchListFragment extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = SearchListFragment.class.getSimpleName();
    private Activity hostActivity;
    private ClearEditTextForSearch searchBox;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private LinearLayout noResultLayout;
    private PullToRefreshListView listView;
    private Button actionButton;
    /**
     * Read in init from the "isSelectMode" intent extra, defaulting to false.
     */
    private boolean selectMode;//判断是否为选择模式
    /**
     * Set to true when a non-empty keyword is searched.
     */
    private boolean searchActive;
    private ListMemberCardSortTask listTask;
    private String keyword;
    /**
     * Page counter for paged loading; resetPaging puts it back to 0.
     */
    private int pageIndex = 0;
    private ViewHolderAdapter adapter;

    private void findViews(View parentView) {
        this.searchBox = (ClearEditTextForSearch) parentView.findViewById(R.id.search_box);
        this.loadingLayout = (LinearLayout) parentView.findViewById(R.id.query_loading_layout);
        this.contentLayout = (LinearLayout) parentView.findViewById(R.id.empty_layout);
        this.noResultLayout = (LinearLayout) parentView.findViewById(R.id.no_result_layout);
        this.listView = (PullToRefreshListView) parentView.findViewById(R.id.list_view);
        this.actionButton = (Button) parentView.findViewById(R.id.action_btn);
    }

    /**
     * Starts a fresh search: the page goes back to 0 and the adapter is dropped so results are
     * rebuilt, then loadData runs.
     */
    private void resetPaging() {
        pageIndex = 0;
        adapter = null;
        loadData();
    }

    private void loadData() {

    }

    /**
     * Drops the adapter and hides both the content and the no-result layouts, so nothing shows
     * until a load fills them.
     */
    private void clearResults() {
        adapter = null;
        contentLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
    }

    /**
     * An empty keyword and a non-empty keyword both clear the results and reload from page 0; only
     * a non-empty keyword sets searchActive.
     */
    private void onSearchChanged() {
        String text = searchBox.getKeyword();
        if (TextUtils.isEmpty(text)) {
            keyword = "";
            init();
            resetPaging();
        } else {
            keyword = text;
            searchActive = true;
            init();
            resetPaging();
        }
    }

    /**
     * Registered through setOnClickAction and opens the scan screen.
     */
    private ClearEditTextForSearch.ClickListener clearListener = new ClearEditTextForSearch.ClickListener() {
        @Override
        public void onClick() {
            ActivityNavigator.openScanIndex(hostActivity);

        }
    };
    /**
     * Read by the text-change and refresh listeners to cancel or skip a list load that is in
     * progress.
     */
    private boolean loadingFlag = false;
    private ClearEditTextForSearch.OnSearchTextChangedListener textChangeListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onSearchTextChanged(Editable s) {
            // A running task is cancelled before the new search, so the load for the previous
            // keyword is interrupted.
            if (loadingFlag) {
                listTask.cancel(true);
                loadingFlag = false;
            }
            onSearchChanged();
        }
    };
    private ClearEditTextForSearch.OnClearListener clearAction = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            keyword = "";
            init();
            resetPaging();
        }
    };

    /**
     * resetState runs before the watcher is set up, and setupWatcher runs only after the
     * text-change listener is registered.
     */
    private void setListener() {
        searchBox.setOnClearListener(clearAction);
        searchBox.setOnSearchTextChangedListener(textChangeListener);
        searchBox.resetState();
        // PULL_FROM_END means only a pull at the bottom of the list triggers refreshListener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        this.contentLayout.setOnClickListener(this);
        this.actionButton.setOnClickListener(this);
        searchBox.getSearchButton().setOnClickListener(this);
        searchBox.getEditText().setOnClickListener(this);
        searchBox.setupWatcher();
        searchBox.setOnClickAction(clearListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 跳转商品库列表
            ActivityNavigator.openAutoPartsList(hostActivity);
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The pull is ignored while loadingFlag is set, so two loads do not overlap.
            if (loadingFlag) {
                return;
            }
            loadData();
        }
    };

    /**
     * Also called on every search change and on a content-layout click, so it re-reads the intent,
     * resets the hint and hides the results each time.
     */
    public void init() {
        selectMode = hostActivity.getIntent().getBooleanExtra("isSelectMode", false);
        searchBox.getEditText().setHint("配件/品牌关键词");
        clearResults();
    }

    @Override
    protected int getContentView() {
        return R.layout.auto_parts_search_frag2;
    }

    @Override
    protected void initView(View parentView) {
        hostActivity = getActivity();
        findViews(parentView);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_layout:
                // Tapping the content layout re-runs init, which hides both result layouts.
                init();
                break;
            case R.id.search_button:
                ActivityNavigator.openReceptionCreateCarOwner(hostActivity,"","");
                break;
            case R.id.action_btn://点击跳转到商品库
                ActivityNavigator.openAutoPartsDetail(hostActivity);
                break;
            default:
                break;
        }
    }
}
