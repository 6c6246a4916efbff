/*
 * Shows a paged, searchable list of chain employees, filtered by employment state and, when the
 * feature flag is on, by store. Every list load goes through loadEmployees. It builds a request
 * from the selected company, userState, the search text and pageIndex, then runs an asynchronous
 * ChainEmployeeListTask. That task's callback advances pageIndex and either appends rows to the
 * existing adapter or creates a new one. Search edits, clearing, status picks and store picks
 * cancel any running task and restart from page 0 with the adapter dropped, while pulling from the
 * end fetches the next page unless a load is running. The store list is fetched once when the view
 * is set up and read later by the store dialog.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.ChainEmployeeListTask;
import app.task2.CompanyListTask;
import util.FeatureFlags;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ChainEmployee;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.CompanyListDetailInfo;
import com.jalvonex.supercarstore.model.CompanyListDetailRequest;
import com.jalvonex.supercarstore.model.ListChainEmployeeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.CompanyListDialog;
import com.jalvonex.supercarstore.view.dialog.StringPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class ChainEmployeeFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = ChainEmployeeFragment.class.getSimpleName();

    private Activity activity;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private LinearLayout statusLayout;
    private TextView statusText;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<ChainEmployee> adapter;
    private ClearEditTextForSearch searchView;
    /**
     * Count of successful loads; the next request starts at pageIndex * 10, so after two pages the
     * offset is 20.
     */
    private int pageIndex = 0;

    /**
     * True from onPreExecute until onPostExecute of requestTask; filter changes use it to decide
     * whether to cancel, and pull-to-refresh uses it to skip a duplicate request.
     */
    private boolean loading = false;
    /**
     * Holds only the most recent employee task, so a cancel reaches that task alone.
     */
    private ChainEmployeeListTask requestTask;

    /**
     * Sent with each request and passed on to the detail screen; the status picker sets "0" for
     * its first item (R.string.normal) and "1" for its second (R.string.off_duty).
     */
    private String userState = "0";

    private LinearLayout companyLayout;
    private TextView companyText;
    /**
     * Null means no store filter, in which case request.companyId is left unset.
     */
    private CompanyListDetailInfo selectedCompany;
    /**
     * Filled asynchronously by loadCompanies; until that response arrives, the store dialog offers
     * only its added "all stores" entry.
     */
    private List<CompanyListDetailInfo> companies = new ArrayList<CompanyListDetailInfo>();

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener =
            new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            // The running task is cancelled before the reload, so a slower, older response cannot
            // append rows for outdated search text.
            if (loading) {
                requestTask.cancel(true);
                loading = false;
            }
            handleSearch();
        }
    };

    private ClearEditTextForSearch.OnClearListener searchClearListener =
            new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if (loading) {
                requestTask.cancel(true);
                loading = false;
            }
            // Clearing the search reloads from the first page with an empty key, because init
            // resets the paging state.
            ChainEmployeeFragment.this.init();
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> view) {
            // A pull while a page is still loading is ignored, so the same offset is not requested
            // twice.
            if (loading) {
                return;
            }
            loadEmployees();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_chain_employee;
    }

    @Override
    protected void initView(View contentView) {
        // activity must be captured first, because the adapter, tasks and dialogs all use it; init
        // runs last, after the views and listeners exist.
        activity = getActivity();
        findViews(contentView);
        setListener();
        updateCompanyFilterVisibility();
        loadCompanies();
        init();
    }

    private void findViews(View contentView) {
        statusLayout = (LinearLayout) contentView.findViewById(R.id.layout_sort);
        statusText = (TextView) contentView.findViewById(R.id.tv_sort);
        companyLayout = (LinearLayout) contentView.findViewById(R.id.layout_company_filter);
        companyText = (TextView) contentView.findViewById(R.id.tv_company_name);
        loadingView = (LinearLayout) contentView.findViewById(R.id.view_loading);
        emptyView = (LinearLayout) contentView.findViewById(R.id.layout_empty);
        searchView = (ClearEditTextForSearch) contentView.findViewById(R.id.et_search);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list_view);
    }

    private void setListener() {
        statusLayout.setOnClickListener(this);
        searchView.setOnSearchTextChangedListener(searchTextListener);
        searchView.setOnClearListener(searchClearListener);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        companyLayout.setOnClickListener(this);
    }

    /**
     * Nulling the adapter makes the next bindAdapter build a fresh adapter, so the new results
     * replace the list instead of being appended to it.
     */
    public void init(){
        searchView.getEditText().setHint("搜索员工姓名、手机号");
        pageIndex = 0;
        adapter = null;
        loadEmployees();
    }

    /**
     * Appends to the current adapter when there is one, which is how later pages grow the list;
     * otherwise it creates the adapter for page 0 and attaches it to listView.
     */
    private void bindAdapter(final List<ChainEmployee> employees) {
        if (adapter != null) {
            adapter.addItems(employees);
        } else {
            adapter = new ViewHolderAdapter<ChainEmployee>(activity, employees, R.layout.item_employee) {

                @Override
                public void convert(ViewHolder holder, final ChainEmployee employee, int position) {
                    LinearLayout bodyLayout = (LinearLayout) holder.findView(R.id.ll_body);
                    RemoteImageView headIcon = (RoundedImageView) holder.findView(R.id.riv_icon);
                    TextView nameText = (TextView) holder.findView(R.id.tv_name);
                    TextView phoneText = (TextView) holder.findView(R.id.tv_phone);
                    nameText.setText(employee.realName);
                    // The default picture is set before the employee's URL is requested, so the
                    // row has an image even while headicon is still loading or has none.
                    headIcon.showResource(R.drawable.ic_headicon_default);
                    headIcon.loadUrl(employee.headicon);
                    phoneText.setText(employee.phone);
                    bodyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current userState goes along with the account id, so the detail
                            // screen knows which state list the employee came from.
                            ActivityNavigator.openChainEmployeeDetail(activity, employee.accountUserId, userState);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    private void loadEmployees() {
        ListChainEmployeeRequest request = new ListChainEmployeeRequest();
        if (selectedCompany != null) {
            request.companyId = selectedCompany.companyId;
        }
        // The request carries every active filter, so paging beyond page 0 keeps the same store,
        // state and search key.
        request.userState = userState.toString();
        request.key = searchView.getSearchText();
        // Fixed page size of 10: with pageIndex 3 the request asks for rows 30 to 39.
        request.start = pageIndex * 10;
        request.max = 10;
        requestTask = new ChainEmployeeListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<ChainEmployee>>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                // The full loading view appears only for the first page; later pages rely on the
                // pull-to-refresh footer.
                if (pageIndex == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<ChainEmployee>> result) {
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean success = false;
                // The generic failure text is used only when result is null; otherwise the
                // server's msg replaces it.
                String msg = activity.getString(R.string.loading_failed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // pageIndex advances on every successful response, including one that
                        // returns no rows.
                        pageIndex += 1;
                        CommonRowsResult<ChainEmployee> data = result.resultObject;
                        String total = data.total;

                        if (result.resultObject.rows != null
                                && result.resultObject.rows.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            List<ChainEmployee> items = result.resultObject.rows;
                            bindAdapter(items);
                        } else {
                            // An empty page means the end of the list when the adapter already
                            // holds rows. Otherwise the query has no matches, so the
                            // empty view is shown.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // A failure on the first page leaves the empty view showing; a failure on a later
                // page keeps the rows already loaded, and both cases show msg in a toast.
                if (!success) {
                    if (pageIndex == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestTask.setRequest(request);
        requestTask.execute();
    }

    /**
     * Unlike init, this also hides both the list and the empty view before reloading, so old rows
     * are not shown under the new filter.
     */
    private void resetAndReload() {
        if (loading) {
            requestTask.cancel(true);
            loading = false;
        }
        adapter = null;
        pageIndex = 0;
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadEmployees();
    }

    private void handleSearch() {
        if (TextUtils.isEmpty(searchView.getSearchText().toString())) {
            init();
        } else {
            init();
        }
    }

    private void showCompanyDialog() {
        // A copy is made so that inserting the "all" entry does not change the cached companies
        // list.
        List<CompanyListDetailInfo> companiesWithAll = new ArrayList<CompanyListDetailInfo>(companies);
        // 首项"全部门店"表示不按门店过滤
        CompanyListDetailInfo allItem = new CompanyListDetailInfo();
        // This sentinel id is matched in the selection callback to mean "no store filter".
        allItem.companyId = "company_id_all";
        allItem.companyName = "全部门店";
        companiesWithAll.add(0, allItem);

        CompanyListDialog dialog = new CompanyListDialog(
                activity,
                "请选择",
                companiesWithAll,
                new CompanyListDialog.OnCompanySelectListener() {
                    @Override
                    public void onCompanySelected(CompanyListDetailInfo company, int position) {
                        // Choosing the sentinel clears selectedCompany, so the next request omits
                        // companyId; any other choice becomes the filter.
                        if (company != null && "company_id_all".equals(company.companyId)) {
                            selectedCompany = null;
                        } else {
                            selectedCompany = company;
                        }
                        companyText.setText(company.companyName);
                        resetAndReload();
                    }
                });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void showStatusDialog(){
        final ArrayList<String> status = new ArrayList<String>();
        String normal = activity.getString(R.string.normal);
        String quit = activity.getString(R.string.off_duty);
        status.add(normal);
        status.add(quit);
        StringPickerDialog dialog = new StringPickerDialog(activity, "请选择", status, new StringPickerDialog.OnItemPickListener() {
			@Override
			public void onItemPicked(String item, int position) {
				// Only positions 0 and 1 change userState; the list is reloaded after any pick.
				if (position==0) {
					userState = "0";
					statusText.setText(activity.getString(R.string.normal));
				} else if (position==1) {
					userState = "1";
					statusText.setText(activity.getString(R.string.off_duty));
				}
				resetAndReload();
			}
		});
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sort:
                showStatusDialog();
                break;
            case R.id.layout_company_filter:
                showCompanyDialog();
                break;
            default:
                break;
        }
    }

    private void updateCompanyFilterVisibility() {
        // When the flag is off, the store filter is made INVISIBLE, which hides it but keeps its
        // space in the layout.
        if (FeatureFlags.isEnabled()) {
            companyLayout.setVisibility(View.VISIBLE);
        } else {
            companyLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests up to 3000 stores in one page; companies is replaced only by a non-empty successful
     * result, so a failed or empty response keeps the earlier list.
     */
    private void loadCompanies() {
        CompanyListDetailRequest companyRequest = new CompanyListDetailRequest();
        companyRequest.start = 0;
        companyRequest.max = 3000;
        CompanyListTask companyTask = new CompanyListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<CompanyListDetailInfo>>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<CompanyListDetailInfo>> result) {
                activity.getString(R.string.loading_failed);
                if (result != null && result.success) {
                    if (result.resultObject != null
                            && result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                        companies = result.resultObject.rows;
                    }
                }
            }
        });
        companyTask.setRequest(companyRequest);
        companyTask.execute();
    }
}
