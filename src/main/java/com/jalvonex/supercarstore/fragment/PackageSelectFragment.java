/*
 * Lists service packages from the server ten at a time, filtered by the search text, and lets the
 * user pick one. initView stores the host activity, binds the views and listeners, then init reads
 * the pick type from the activity's intent and reload starts from page zero. Each request's
 * callback advances pageIndex, then creates the adapter for the first page or appends to it for
 * later pages, and pulling up at the list end fetches the next page. The loading flag and the
 * current task are shared with the search listeners, which cancel a running request before
 * reloading. A pick either posts the package as an event and reports the picked count, or opens
 * its detail screen, depending on the pick type.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ReceptionAddItemAct;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Package;
import com.jalvonex.supercarstore.model.PackageListRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;
import app.task2.PackageListTask;
import app.util3.TextFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The annotation silences Android lint's ValidFragment check, which flags fragments that have a
 * non-default constructor such as the one below.
 */
@SuppressLint("ValidFragment")
public class PackageSelectFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = PackageSelectFragment.class.getSimpleName();
    private Activity activity;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout loadingLayout;
    private LinearLayout resultLayout;
    private LinearLayout errorLayout;
    private PullToRefreshListView listView;
    private ViewHolderAdapter adapter;
    /**
     * Zero-based number of the next page to request; each request starts at pageIndex * 10, so
     * after two successful loads the next request asks for rows 20 to 29.
     */
    private int pageIndex = 0;
    /**
     * True from a request's onPreExecute until its onPostExecute, or until a search listener
     * cancels it; pull-up paging is ignored while it is set.
     */
    private boolean loading = false;
    /**
     * Latest request task, kept so the search listeners can cancel it.
     */
    private PackageListTask packageTask;
    /**
     * Read from the host intent's "type" extra, defaulting to 0 when the extra is absent.
     */
    private int pickType;
    /**
     * Packages picked in this fragment, in pick order; its size is what the callback receives, and
     * reload does not clear it.
     */
    private ArrayList<Package> selectedPackages = new ArrayList<Package>();
    public ReceptionAddItemAct.TotalChangeListener callback;

    /**
     * The callback is called without a null check after each add, so it must be non-null whenever
     * a package is picked in add mode.
     */
    public PackageSelectFragment(ReceptionAddItemAct.TotalChangeListener callback) {
        this.callback = callback;
    }

    private void findViews(View root) {
        resultLayout = (LinearLayout) root.findViewById(R.id.ll_result_root);
        listView = (PullToRefreshListView) root.findViewById(R.id.lv_service_succ);
        searchEdit = (ClearEditTextForSearch) root.findViewById(R.id.et_search);
        loadingLayout = (LinearLayout) root.findViewById(R.id.ll_loadingLayout);
        errorLayout = (LinearLayout) root.findViewById(R.id.ll_error);
    }

    private void setListener() {
        // Only pulling up from the end of the list triggers a refresh, and that refresh loads the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        errorLayout.setOnClickListener(this);
        searchEdit.setOnClearListener(searchClearListener);
        searchEdit.setOnSearchTextChangedListener(searchTextWatcher);

    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A second pull while a page is loading is dropped; pageIndex only advances when a
            // response arrives, so it would otherwise request the same page twice.
            if (isLoading(PackageSelectFragment.this))
                return;
            requestPackages(PackageSelectFragment.this);
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // A text change aborts the request in flight and clears the flag, so the reload below
            // starts from page zero with the new key.
            if (isLoading(PackageSelectFragment.this)) {
                getTask(PackageSelectFragment.this).cancel(true);
                setLoading(PackageSelectFragment.this, false);
            }
            reloadFromSearch(PackageSelectFragment.this);
        }
    };

    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // Clearing the field cancels the same way, then init rereads the pick type and reloads
            // with the now empty key.
            if (isLoading(PackageSelectFragment.this)) {
                getTask(PackageSelectFragment.this).cancel(true);
                setLoading(PackageSelectFragment.this, false);
            }
            init();

        }
    };

    /**
     * With a null adapter, as after a reset, one is created for this page and attached; otherwise
     * the rows are appended to the existing adapter. Because reload clears the adapter, a new
     * search replaces the list rather than extending it.
     */
    private void showPackages(List<Package> packageList) {
        if (adapter != null) {
            adapter.addItems(packageList);
        } else {
            adapter = new ViewHolderAdapter<Package>(activity, packageList, R.layout.package_item) {

                @Override
                public void convert(ViewHolder holder, Package p, int position) {
                    TextView name = (TextView) holder.findView(R.id.tv_serviceName);
                    TextView price = (TextView) holder.findView(R.id.tv_price);
                    TextView cycle_tv = (TextView) holder.findView(R.id.tv_cycle);//有效期
                    name.setText(p.packageName);//套餐名称
                    TimeSpan timeSpan = p.timeSpan;
                    if (null != timeSpan) {
                        Integer cycle_unit = timeSpan.timeUnit;
                        // A package valid forever shows "永久有效" in green. Otherwise it shows the
                        // value followed by its unit in orange, for example 3 plus the unit text
                        // for month. Without a timeSpan the validity text is cleared.
                        if (p.timeSpan.isValidForever) {
                            cycle_tv.setTextColor(Color.parseColor("#00CB66"));
                            cycle_tv.setText("永久有效");
                        } else {
                            cycle_tv.setText(p.timeSpan.validTimeValue + TextFormatUtils.getCycleUnit(cycle_unit));
                            cycle_tv.setTextColor(getHostActivity(PackageSelectFragment.this).getResources().getColor(R.color.orange));
                        }
                    } else {
                        cycle_tv.setText("");
                    }
                    // The price shown in the list comes from the paid field, not the total.
                    price.setText("¥" + p.paid);//套餐价格
                }
            };

            listView.setAdapter(adapter);
        }
        // The click listener is set again on every page; it reads items from whichever adapter is
        // attached at click time.
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks the row up through the list view's own adapter at the clicked position; a null
            // item ends the click with no action.
            Package p = (Package) parent.getAdapter().getItem(position);
            if (p == null)
                return;

            // Pick type 6 adds the package to the caller's selection; any other value, including
            // the default 0, opens the package detail screen.
            if (getPickType(PackageSelectFragment.this) == 6) {
                addPackageFromClick(PackageSelectFragment.this, p);
            } else {
                ActivityNavigator.openPackageDetail(getHostActivity(PackageSelectFragment.this), p);
            }
        }
    };

    /**
     * Resetting before requesting is what makes the request fetch page zero and build a new
     * adapter.
     */
    private void reload() {
        resetState();
        requestPackages();
    }

    private void requestPackages() {
        // Pages are ten rows: pageIndex 2 sends start 20 and max 10.
        int start = pageIndex * 10;
        PackageListRequest request = new PackageListRequest();
        request.key = searchEdit.getSearchText();
        request.start = start;
        request.max = 10;
        packageTask = new PackageListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<Package>>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                // Only the first page covers the screen with the loading layout; later pages keep
                // the existing rows visible while they load.
                if (pageIndex == 0)
                    getLoadingLayout(PackageSelectFragment.this).setVisibility(View.VISIBLE);
                setLoading(PackageSelectFragment.this, true);
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<Package>> result) {
                // The loading layout, flag and pull indicator are reset before the result is
                // examined, so every outcome, a null result included, leaves the list ready for
                // another pull.
                getLoadingLayout(PackageSelectFragment.this).setVisibility(View.GONE);
                setLoading(PackageSelectFragment.this, false);
                getListView(PackageSelectFragment.this).onRefreshComplete();
                boolean dataValid = false;
                // Fallback message for a null result; when a result arrives, its msg replaces it.
                String msg = getHostActivity(PackageSelectFragment.this).getString(R.string.unknown_error);
                if (result != null) {
                    msg = result.msg;
                    dataValid = result.success;
                    if (dataValid) {
                        // The page index advances on any successful response, including an empty
                        // one.
                        setPageIndex(PackageSelectFragment.this, getPageIndex(PackageSelectFragment.this) + 1);
                        if (!result.success || result.resultObject.rows == null || result.resultObject.rows.size() <= 0) {
                            // An empty page when the adapter already holds rows means the
                            // end was reached. For example, with 25 packages the fourth request
                            // returns nothing and only a toast appears. Otherwise the empty result
                            // replaces the list with the error layout.
                            if (getAdapter(PackageSelectFragment.this) != null && getAdapter(PackageSelectFragment.this).getCount() > 0) {
                                Toast.makeText(getHostActivity(PackageSelectFragment.this), "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                getErrorLayout(PackageSelectFragment.this).setVisibility(View.VISIBLE);
                                getResultLayout(PackageSelectFragment.this).setVisibility(View.GONE);
                            }
                        } else {
                            // A non-empty page shows the result layout and creates or extends the
                            // adapter.
                            getResultLayout(PackageSelectFragment.this).setVisibility(View.VISIBLE);
                            getErrorLayout(PackageSelectFragment.this).setVisibility(View.GONE);
                            bindPackages(PackageSelectFragment.this, result.resultObject.rows);
                        }
                    }
                }
                if (!dataValid) {
                    // A failed first page swaps the list for the error layout; a failed later page
                    // keeps the rows already shown and only shows the toast.
                    if (getPageIndex(PackageSelectFragment.this) == 0) {
                        getErrorLayout(PackageSelectFragment.this).setVisibility(View.VISIBLE);
                        getResultLayout(PackageSelectFragment.this).setVisibility(View.GONE);
                    }
                    Toast.makeText(getHostActivity(PackageSelectFragment.this), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        packageTask.setRequest(request);
        packageTask.execute();

    }

    /**
     * Besides rewinding to page zero and dropping the adapter, this sets the layouts to show only
     * loading, so the old list stays hidden until the first page arrives.
     */
    private void resetState() {
        pageIndex = 0;
        adapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }


    /**
     * Every text change, whether the key is empty or not, reloads from page zero with the current
     * search text.
     */
    private void onSearchChanged() {
        String key = searchEdit.getSearchText();
        if (TextUtils.isEmpty(key)) {
            reload();
        } else {
            reload();
        }
    }


    /**
     * Posts an add_member_item_action message on the default event bus carrying the package and
     * the pick type, then records the pick and reports the new count. For example, the third pick
     * reports 3, and picking the same package twice records it twice.
     */
    private void addPackage(Package p) {
        ServiceBillDetail detail = new ServiceBillDetail();
        // The bill line is priced at the package total, while the list shows the paid amount.
        detail.price = p.total;
        detail.serviceId = p.packageId;
        detail.name = p.packageName;
        detail.discount = 0.0f;
        detail.num = 1.0f;
        detail.timeSpan = p.timeSpan;
        detail.isNumCountless = false;
        EventMessage msg = new EventMessage();
        HashMap<String, Object> map = new HashMap<>();
        msg.setAction("add_member_item_action");
        msg.putObject("Package", p);//套餐
        msg.putObject("type", pickType);
        EventBus.getDefault().post(msg);
        selectedPackages.add(p);
        callback.onTotalChanged(selectedPackages.size());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_all_children_select;
    }

    @Override
    protected void initView(View root) {
        // The activity is stored first because the adapter and the task are built with it, and
        // init needs the views found below.
        activity = getActivity();
        findViews(root);
        setListener();
        init();

    }

    /**
     * Called at start and when the search box is cleared; it rereads the pick type each time
     * before reloading from page zero.
     */
    public void init() {
        pickType = activity.getIntent().getIntExtra("type", 0);
        searchEdit.getEditText().setHint("搜索套餐");
        reload();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the error layout retries from the first page.
            case R.id.ll_error: {
                reload();
            }
            break;
        }
    }

    /**
     * Static accessors through which the anonymous listeners and the task callback read and change
     * this fragment's state; each one only reads or writes a field or forwards to the matching
     * private method.
     */
    static ViewHolderAdapter getAdapter(PackageSelectFragment fragment) {
        return fragment.adapter;
    }

    static PullToRefreshListView getListView(PackageSelectFragment fragment) {
        return fragment.listView;
    }

    static LinearLayout getResultLayout(PackageSelectFragment fragment) {
        return fragment.resultLayout;
    }

    static LinearLayout getErrorLayout(PackageSelectFragment fragment) {
        return fragment.errorLayout;
    }

    static LinearLayout getLoadingLayout(PackageSelectFragment fragment) {
        return fragment.loadingLayout;
    }

    static Activity getHostActivity(PackageSelectFragment fragment) {
        return fragment.activity;
    }

    static boolean isLoading(PackageSelectFragment fragment) {
        return fragment.loading;
    }

    static int getPageIndex(PackageSelectFragment fragment) {
        return fragment.pageIndex;
    }

    static PackageListTask getTask(PackageSelectFragment fragment) {
        return fragment.packageTask;
    }

    static int getPickType(PackageSelectFragment fragment) {
        return fragment.pickType;
    }

    static void setLoading(PackageSelectFragment fragment, boolean flag) {
        fragment.loading = flag;
    }

    static void setPageIndex(PackageSelectFragment fragment, int pageIndex) {
        fragment.pageIndex = pageIndex;
    }

    static void bindPackages(PackageSelectFragment fragment, List packages) {
        fragment.showPackages(packages);
    }

    static void requestPackages(PackageSelectFragment fragment) {
        fragment.requestPackages();
    }

    static void reloadFromSearch(PackageSelectFragment fragment) {
        fragment.onSearchChanged();

    }

    static void addPackageFromClick(PackageSelectFragment fragment, Package p) {
        fragment.addPackage(p);
    }

}
