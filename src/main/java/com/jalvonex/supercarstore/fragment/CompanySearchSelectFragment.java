/*
 * Shows a searchable, paged list of companies from which one can be picked and returned to the
 * calling activity. loadCompanies sends the current search text with a start of pageIndex × 10 and
 * a max of 10. It increments pageIndex on each success, and updateList either attaches a fresh
 * adapter or appends to the current one. init resets paging, selection and the adapter before
 * loading the first page. Any change to or clearing of the search text first cancels a running
 * task and then calls init, while pull-from-end loads the next page unless a load is running. A
 * tapped row or the company passed in the intent sets selectedIndex, and confirmSelection returns
 * that row with the caller's position.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.CompanyListDetailInfo;
import com.jalvonex.supercarstore.model.CompanyListDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.CompanyListTask;
import app.util3.SoftKeyboardUtils;

public class CompanySearchSelectFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = CompanySearchSelectFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingView, emptyView;
    private PullToRefreshListView listView;
    private ClearEditTextForSearch searchEditText;
    private ViewHolderAdapter<CompanyListDetailInfo> adapter;
    private CompanyListDetailInfo selectedCompany;
    /**
     * Value handed back unchanged by confirmSelection so the caller can tell which of its slots
     * the choice is for; it stays 0 when the intent has no "position" extra.
     */
    private int initialPosition;
    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The loading flag blocks a second page request while one is running, so pageIndex is
            // not advanced twice for the same page.
            if (loading) {
                return;
            } else {
                loadCompanies();
            }
        }
    };
    /**
     * True from a task's onPreExecute until its onPostExecute, and reset early when a search
     * change cancels that task.
     */
    private boolean loading = false;
    /**
     * Kept so a running request can be cancelled; it is non-null whenever loading is true, because
     * loading is only set inside a task assigned here.
     */
    private CompanyListTask queryTask;
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onSearchTextChanged(Editable s) {
            if (loading) {
                // The running task is cancelled before the reset because its result would belong
                // to the old search text and old page.
                queryTask.cancel(true);
                loading = false;
            }
            CompanySearchSelectFragment.this.onSearchTextChanged();
        }
    };
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            init();
        }
    };
    /**
     * -1 means no row is chosen; it holds an adapter position and is reset to -1 by init.
     */
    private int selectedIndex = -1;
    private int pageIndex = 0;

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        readIntentExtras();
        init();
    }

    private void findViews(View rootView) {
        loadingView = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        emptyView = (LinearLayout) rootView.findViewById(R.id.no_data_default);
        searchEditText = (ClearEditTextForSearch) rootView.findViewById(R.id.et_search);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
    }

    private void setListener() {
        searchEditText.setOnSearchTextChangedListener(searchTextListener);
        searchEditText.setOnClearListener(clearListener);
        // Pulling from the list's end is the only refresh gesture, and it loads the next page
        // rather than reloading the first.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(onRefreshListener);
    }

    private void updateList(final List<CompanyListDetailInfo> carInfos) {
        // After init sets adapter to null, the first successful page creates and attaches a new
        // adapter; later pages are appended to it.
        if (adapter != null) {
            adapter.addItems(carInfos);
        } else {
            adapter = new ViewHolderAdapter<CompanyListDetailInfo>(activity, carInfos, R.layout.pickup_car_item) {
                @Override
                public void convert(ViewHolder holder, CompanyListDetailInfo carInfo, final int position) {
                    LinearLayout rootView = (LinearLayout) holder.findView(R.id.ll_root);
                    TextView companyName = (TextView) holder.findView(R.id.tv_plateNumber);
                    ImageView checkView = (ImageView) holder.findView(R.id.img_check);

                    companyName.setText(carInfo.companyName);
                    // Only the row at selectedIndex shows the check mark, so -1 marks none.
                    if (position == selectedIndex) {
                        checkView.setVisibility(View.VISIBLE);
                    } else {
                        checkView.setVisibility(View.GONE);
                    }
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the tapped row and redraws, moving the check mark to it;
                            // nothing is returned until confirmSelection is called.
                            selectedIndex = position;
                            notifyDataSetChanged();
                        }
                    });
                }

            };
            listView.setAdapter(adapter);
        }
        // This runs after every page, so whenever the intent's company is among the loaded rows,
        // selectedIndex is set back to its row.
        highlightSelected();
    }

    private void readIntentExtras() {
        selectedCompany = (CompanyListDetailInfo) activity.getIntent().getSerializableExtra("CompanyListDetailInfo");
        initialPosition = activity.getIntent().getIntExtra("position", initialPosition);
    }

    private void highlightSelected() {
        if (selectedCompany == null) {
            return;
        }
        if (adapter != null && adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                CompanyListDetailInfo companyInfo = adapter.getItem(i);
                // Companies are matched by companyId rather than by object, since the intent's
                // copy and the loaded rows are separate objects.
                if (companyInfo.companyId.equals(selectedCompany.companyId)) {
                    selectedIndex = i;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadCompanies() {
        CompanyListDetailRequest request = new CompanyListDetailRequest();
        request.key = searchEditText.getEditText().getText().toString();
        // Page size is fixed at 10, e.g. pageIndex 2 requests rows from start 20 with max 10.
        request.start = pageIndex * 10;
        request.max = 10;
        queryTask = new CompanyListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<CompanyListDetailInfo>>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading view appears only for the first page; later pages show
                // only the pull-to-refresh indicator, which onRefreshComplete ends.
                if (pageIndex == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<CompanyListDetailInfo>> result) {
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean success = false;
                String msg = activity.getString(R.string.load_failed);
                if (null != result) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        ++pageIndex;
                        String totalCount = result.resultObject.total;
                        // On an empty later page, or if every row counted in total is already
                        // loaded (total 25 with 25 rows shown), a no-more toast appears. Otherwise
                        // the empty view replaces the list, as it does for an empty first page.
                        if (null != result.resultObject.rows && result.resultObject.rows.size() > 0) {
                            // update ui
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                            List<CompanyListDetailInfo> storeInfos = result.resultObject.rows;
                            updateList(storeInfos);
                        } else {
                            // no more companies
                            if (adapter != null && (pageIndex > 1 || adapter.getCount() == Integer.valueOf(totalCount).intValue())) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (!success) {
                    // A failed later page keeps the rows already shown and only toasts; a failed
                    // first page swaps in the empty view.
                    if (pageIndex == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queryTask.setRequest(request);
        queryTask.execute();
    }

    private void onSearchTextChanged() {
        // Empty and non-empty search text both restart the list from page 0; the text itself
        // reaches the server through loadCompanies.
        if (TextUtils.isEmpty(searchEditText.getSearchText().toString())) {
            init();
        } else {
            init();
        }
    }

    public void init() {
        searchEditText.getEditText().setHint("搜索门店");
        pageIndex = 0;
        selectedIndex = -1;
        // Dropping the adapter makes updateList build and attach a new one, so rows from the
        // previous search are not kept.
        adapter = null;
        loadCompanies();
    }

    @Override
    protected int getContentView() {
        return R.layout.fgt_pickup_car_select;
    }

    @Override
    public void onClick(View v) {
    }

    public void confirmSelection() {
        // Does nothing until a row is selected and a list is loaded, so the screen stays open
        // without a result.
        if (selectedIndex != -1 && adapter != null) {
            // The soft keyboard opened for the search field is hidden before the activity
            // finishes.
            SoftKeyboardUtils.hideKeyboard(searchEditText.getEditText(), activity);
            CompanyListDetailInfo companyListDetailInfo = adapter.getItem(selectedIndex);
            Intent intent = new Intent();
            intent.putExtra("CompanyListDetailInfo", companyListDetailInfo);
            intent.putExtra("position", initialPosition);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
