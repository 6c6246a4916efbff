/*
 * Runs an auto-parts search screen: a search box, a pull-up list and an add button. Each text
 * change or clear stores the keyword, calls init to re-read the select-mode flag and hide the
 * result rows, then calls reset to restart paging and load again. Pulling up at the list's end
 * asks for another load unless isLoading is set. Clicks on the cursor row, the add button and the
 * search box's views go through onClick, while the box's action listener opens the scan screen.
 * The listeners share key_word, curpageno, adapter, task and isLoading.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolderAdapter;
import app.task2.ListMemberCardSortTask;

public class AutoPartsSearchFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = AutoPartsSearchFragment.class.getSimpleName();

    private Activity activity;
    private ClearEditTextForSearch edittext_search;
    private LinearLayout empty_cursor_ll;
    private LinearLayout cursor_ll;
    private LinearLayout no_data_ll;
    private PullToRefreshListView list;
    private Button add_item_btn;

    private String key_word;
    /**
     * Page counter; reset sets it back to 0 before each fresh load.
     */
    private int curpageno = 0;
    private boolean is_in_search_mode;
    private boolean isSelectMode;
    private ViewHolderAdapter adapter;
    private ListMemberCardSortTask task;
    /**
     * Guard flag: a text change cancels task and clears it, and a pull-up refresh returns early
     * while it is set.
     */
    private boolean isLoading = false;

    // Not attached to the list
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ActivityNavigator.openGoodsDetail(activity);
        }
    };

    /**
     * Must run before setListener, which dereferences every field assigned here.
     */
    private void findViews(View rootView) {
        edittext_search = (ClearEditTextForSearch) rootView.findViewById(R.id.edittext_search);
        empty_cursor_ll = (LinearLayout) rootView.findViewById(R.id.empty_cursor_ll);
        cursor_ll = (LinearLayout) rootView.findViewById(R.id.cursor_ll);
        no_data_ll = (LinearLayout) rootView.findViewById(R.id.no_data_ll);
        list = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        add_item_btn = (Button) rootView.findViewById(R.id.add_item_btn);
    }

    /**
     * Dropping the adapter along with the page number makes the next load start from the first
     * page into a new adapter.
     */
    private void reset() {
        curpageno = 0;
        adapter = null;
        loadData();
    }

    /**
     * Hides the result and no-data rows and drops the adapter, but leaves is_in_search_mode and
     * key_word as they are.
     */
    private void closeSearchMode() {
        adapter = null;
        cursor_ll.setVisibility(View.GONE);
        no_data_ll.setVisibility(View.GONE);
    }

    private void setListener() {
        edittext_search.setOnClearListener(new ClearEditTextForSearch.OnClearListener() {
            @Override
            public void onClear() {
                // Clearing runs init before reset, so the views are hidden and the flag re-read
                // before the reload starts.
                key_word = "";
                init();
                reset();
            }
        });

        edittext_search.setOnSearchTextChangedListener(new ClearEditTextForSearch.OnSearchTextChangedListener() {
            @Override
            public void onSearchTextChanged(Editable s) {
                // A new keyword cancels the running task (interrupt allowed) and clears the flag
                // before starting a new load.
                if (isLoading) {
                    task.cancel(true);
                    isLoading = false;
                }
                String key = edittext_search.getSearchText();
                // Empty text is handled like a clear, except that is_in_search_mode is not
                // touched: typing "a" sets key_word to "a" and the flag to true, and deleting back
                // to "" empties key_word while the flag stays true.
                if (TextUtils.isEmpty(key)) {
                    key_word = "";
                    init();
                    reset();
                    return;
                }
                key_word = key;
                is_in_search_mode = true;
                init();
                reset();
            }
        });

        edittext_search.initSearchView();

        // Only a pull at the bottom of the list fires onRefresh, so a refresh here means loading
        // more rather than reloading.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> view) {
                if (isLoading) {
                    return;
                }
                loadData();
            }
        });

        // All of these share the fragment's onClick; a view whose id has no case in its switch
        // does nothing there.
        cursor_ll.setOnClickListener(this);
        add_item_btn.setOnClickListener(this);

        edittext_search.getActionButton().setOnClickListener(this);

        edittext_search.getEditText().setOnClickListener(this);
        edittext_search.showActionButton();
        // This listener belongs to the search box itself and is separate from the listener set on
        // its action button above.
        edittext_search.setOnActionClickListener(new ClearEditTextForSearch.ClickListener() {
            @Override
            public void onClick() {
                ActivityNavigator.openScanIndex(activity);
            }
        });

    }

    /**
     * Called from initView, on clear, on every text change and on a cursor-row click, so
     * isSelectMode is re-read from the host intent each time, defaulting to false.
     */
    public void init() {
        isSelectMode = activity.getIntent().getBooleanExtra("isSelectMode", false);
        edittext_search.getEditText().setHint("配件/品牌关键词");
        closeSearchMode();
    }

    private void loadData() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_goods_search_layout2;
    }

    @Override
    protected void initView(View rootView) {
        // Captured first, because init and the click handlers all use activity.
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cursor_ll:
                init();
                break;
            case R.id.add_item_btn:
                ActivityNavigator.openAutoPartsDetail(activity);
                break;
            case R.id.saoyisao_btn:
                ActivityNavigator.openReceptionCreateCarOwner(activity, "", "");
                break;
        }
    }
}
