/*
 * Lets the user pick a company from a paged, searchable list and switch the session to it. init
 * preselects the session's current company and calls resetList, which drops the adapter and loads
 * page 0. Pulls from the end fetch the next page of 20 into the same adapter, while search edits
 * and clears cancel any running load and start over. A row tap marks that row selected, and a
 * quick second tap calls confirmSelection, which either closes the screen or runs switchCompany.
 * The loading and switching flags keep list loads and switch requests from overlapping.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ListCompanyRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Mode;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

import permission.UserSession;
import app.task2.ListCompanyTask;
import app.task2.SwitchCompanyTask;

public class SwitchCompanyFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = SwitchCompanyFragment.class.getSimpleName();

    public ClearEditTextForSearch searchEdit;
    private LinearLayout emptyLayout;
    private LinearLayout listContainer;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<Company> adapter;
    private TextView countText;
    private Activity activity;
    /**
     * True from a list task's onPreExecute until its onPostExecute. Refresh pulls are ignored
     * while it is set, and search changes cancel the task it guards.
     */
    private boolean loading = false;
    /**
     * True while a switch request is in flight; it blocks a second double-tap confirmation in the
     * meantime.
     */
    private boolean switching = false;
    /**
     * The company drawn with the check mark. It is cleared on every search edit and replaced by
     * each single tap.
     */
    private Company selectedCompany;
    /**
     * Uptime values of the last two row taps, oldest first. The array is shared by all rows, so
     * the two taps may land on different rows.
     */
    private long[] clickTimes = new long[2];
    /**
     * Most recent list task, kept so that search edits and clears can cancel it.
     */
    private ListCompanyTask loadTask;
    /**
     * Static, so it holds the state of whichever instance was last resumed or paused.
     */
    public static boolean resumed = false;
    /**
     * Zero-based index of the next page to fetch; loadCompanies multiplies it by 20 for the
     * offset, and it is bumped after each successful response.
     */
    public int page = 0;

    @Override
    protected int getContentView() {
        return R.layout.fragment_company_choose_switch;
    }

    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> listView) {

            // A pull during a running load is dropped instead of starting a second request.
            if (loading) {
                return;
            }
            loadCompanies();
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            // The running task is cancelled and loading cleared before the reload, so the new
            // request starts from a non-busy state.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            onSearchChanged();
        }
    };

    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            resetList();
        }
    };

    /**
     * Whether the field is empty or not, the list restarts at page 0 with the field's text as the
     * key.
     */
    private void onSearchChanged() {
        selectedCompany = null;
        if (TextUtils.isEmpty(searchEdit.getSearchText().toString())) {
            resetList();
            return;
        }

        resetList();
    }

    /**
     * Asks the user to choose when nothing is selected. It closes the screen when the selection is
     * already the session's company, and otherwise starts the switch request.
     */
    public void confirmSelection() {

        if (selectedCompany == null) {
            ToastUtils.showSampleToast(activity, "请选择门店");
            return;
        }
        UserInfo userInfo = UserSession.getUserInfo();

        if (userInfo != null) {
            Company currentCompany = userInfo.curCompany;
            // Companies are compared by companyId, so choosing the store already active finishes
            // the activity without a network call.
            if (currentCompany != null && selectedCompany != null && currentCompany.companyId.equals(selectedCompany.companyId)) {
                activity.finish();
                return;
            }
        }
        switchCompany(selectedCompany);
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * The first page after resetList finds adapter null and builds a new one bound to listView,
     * which replaces the old rows. Later pages append through addItems.
     */
    private void showCompanies(List<Company> list) {

        if (adapter != null) {
            adapter.addItems(list);
        } else {
            adapter = new ViewHolderAdapter<Company>(activity, list, R.layout.company_choose_switch_item) {

                @Override
                public void convert(ViewHolder viewHolder, final Company entity, int index) {
                    LinearLayout root = (LinearLayout) viewHolder.findView(R.id.select_store_room_location_act_id);
                    TextView tvName = (TextView) viewHolder.findView(R.id.tv_item_company_choose_switch);
                    ImageView tvSelect = (ImageView) viewHolder.findView(R.id.tv_item_company_choose_switch_select);
                    // Only the row whose companyId matches selectedCompany shows the check mark.
                    // Other rows get a transparent image, so reused row views drop a stale mark.
                    if (selectedCompany != null && selectedCompany.companyId.equals(entity.companyId)) {
                        tvSelect.setImageResource(R.drawable.select);
                    } else {
                        tvSelect.setImageResource(android.R.color.transparent);
                    }
                    tvName.setText(entity.companyName);
                    root.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // a second tap within 500 ms confirms the selection
                            System.arraycopy(clickTimes, 1, clickTimes, 0,
                                    clickTimes.length - 1);
                            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                            // For example, taps at 1000 and 1300 ms leave clickTimes as [1000,
                            // 1300]; 1000 >= 1300 - 500, so the second tap confirms. Taps 600 ms
                            // apart, or any tap while switching, only change the selection.
                            if (clickTimes[0] >= (SystemClock.uptimeMillis() - 500) && !switching) {
                                confirmSelection();
                            } else {
                                selectedCompany = entity;
                                adapter.notifyDataSetChanged();
                            }

                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onClick(View p1) {
        int id = p1.getId();
        switch (id) {
            default:
                break;
        }

    }

    private void findViews(View view) {

        searchEdit = (ClearEditTextForSearch) view.findViewById(R.id.search_edit_switch_company);
        countText = (TextView) view.findViewById(R.id.tv_total_count_switch_company);
        listContainer = (LinearLayout) view.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
    }

    /**
     * The current session company starts out selected, so its row shows the check mark once the
     * first page arrives.
     */
    private void init() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            selectedCompany = userInfo.curCompany;
        }
        resetList();
    }

    private void setListener() {
        searchEdit.setOnClearListener(searchClearListener);
        searchEdit.setOnSearchTextChangedListener(searchTextWatcher);
        searchEdit.setupSearch();
        searchEdit.getSearchButton().setOnClickListener(this);
        searchEdit.getCancelButton().setOnClickListener(this);
        // Only pulling from the end triggers onRefresh, which loads the next page rather than
        // reloading the first.
        listView.setMode(Mode.PULL_FROM_END);
        listView.setOnRefreshListener(onRefreshListener);
    }

    public void loadCompanies() {
        ListCompanyRequest lcr = new ListCompanyRequest();
        // The offset is derived from page: page 2 gives start 40 with max 20, which requests rows
        // 40 to 59 for the current key.
        lcr.start = page * 20;
        lcr.max = 20;
        lcr.key = searchEdit.getSearchText();
        loadTask = new ListCompanyTask(activity, new TaskListener<ResponseResult<CommonRowsResult<Company>>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                loading = true;
                // The full loading view appears only for the first page; later pages rely on the
                // pull indicator, which onRefreshComplete dismisses.
                if (page == 0) {
                    listContainer.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<Company>> result) {
                listContainer.setVisibility(View.GONE);
                listView.onRefreshComplete();

                loading = false;
                boolean success = false;
                // The network-unavailable text is the fallback for a null result; otherwise the
                // server's msg is what a failure toast shows.
                String alert = activity.getString(R.string.network_not_available);
                if (result != null) {
                    alert = result.msg;
                    if (result.success) {
                        success = true;
                        page++;

                        // The count label shows the server's total, not the number of rows loaded
                        // so far.
                        String totalCount = result.resultObject.total;
                        countText.setText("共" + totalCount + "家");

                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            showCompanies(result.resultObject.rows);
                        } else if (adapter != null && adapter.getCount() > 0) {
                            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (!success) {
                    // A failure leaves page unchanged. On the first page the empty layout takes
                    // over; on later pages the loaded rows stay and only the toast appears.
                    if (page == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listContainer.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, alert, Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadTask.setListCompanyRequest(lcr);

        loadTask.execute();
    }

    /**
     * adapter must be nulled before loadCompanies, so that showCompanies builds a new adapter
     * instead of appending first-page rows to the old ones.
     */
    private void resetList() {
        adapter = null;
        page = 0;
        loadCompanies();
    }

    /**
     * Sends the chosen companyId to the switch task. The progress dialog opened in onPreExecute is
     * dismissed on both outcomes.
     */
    private void switchCompany(final Company company) {
        new SwitchCompanyTask(activity, new TaskListener<ResponseResult<UserInfo>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                switching = true;
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<UserInfo> result) {
                switching = false;
                boolean success = false;
                String alert = activity.getString(R.string.network_not_available);
                if (result != null) {
                    alert = result.msg;
                    if (result.success) {
                        success = true;
                        UserInfo ui = result.resultObject;
                        // The session keeps the UserInfo the server returned, but with curCompany
                        // set to the Company object chosen here.
                        if (company != null) {
                            ui.curCompany = company;
                            UserSession.setUserInfo(ui);
                        }

                        // 通知门店切换成功
                        EventMessage eventMessage = new EventMessage();
                        // The action string is the only content of the posted event, so receivers
                        // can tell a switch apart only by this value.
                        eventMessage.setAction("switch_company_success");
                        EventBus.getDefault().post(eventMessage);

                        UserSession.clearShowRedPoint();

                        dismissProgressDialog();
                        Toast.makeText(activity, "切换门店成功", Toast.LENGTH_SHORT).show();
                        UserSession.clearRefreshConsoleRedPointTime();
                        UserSession.clearRefreshMoreFunctionRedPointTime();

                        // The caller receives the chosen company under the "Company" extra
                        // together with RESULT_OK, and the screen then finishes.
                        Intent intent = new Intent();
                        intent.putExtra("Company", company);
                        activity.setResult(Activity.RESULT_OK,intent);
                        activity.finish();
                    }
                }

                // switching is already false here, so the user can double-tap again to retry after
                // the toast.
                if (!success) {
                    dismissProgressDialog();
                    Toast.makeText(activity, alert, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(company.companyId);
    }
}
