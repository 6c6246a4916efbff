/*
 * Lets the user pick companies for an account from a list fetched by UserCompanyListTask, with the
 * picks kept in selectedCompanies keyed by company id. initView binds the views, then showTipText
 * reads an earlier SelectCompanyListResult and the user state from the intent. init then reads the
 * account id and starts the request. A non-empty reply is stored, and showCompanyList builds or
 * refreshes the adapter and merges in the earlier picks. Row taps toggle one id, the select-all
 * row toggles all of them, and finishWithSelection hands the picks back to the calling activity as
 * its result.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ListUserCompanyRequest;
import com.jalvonex.supercarstore.model.SelectCompanyListResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.UserCompanyListTask;

public class SelectCompanyFragment extends BaseProgressFragment implements View.OnClickListener {

    public static final String TAG = SelectCompanyFragment.class.getSimpleName();

    private TextView tipText;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ListView companyListView;
    private Activity activity;

    private ViewHolderAdapter<Company> adapter;
    private List<Company> companies;
    /**
     * Keyed by companyId, so two companies with the same id count as one selection.
     * updateSelectAllIcon compares this map's size with the list's size.
     */
    private Map<String, Company> selectedCompanies = new HashMap<String, Company>();
    private String accountUserId;
    private String userState;
    /**
     * Earlier selection from the intent, set in showTipText. It is merged into the map again each
     * time showCompanyList runs.
     */
    private SelectCompanyListResult selectCompanyListResult;

    /**
     * Mirrors the select-all icon. updateSelectAllIcon sets it from the counts, and onClick flips
     * it.
     */
    boolean allSelected = false;


    private void findViews(View parent) {
        tipText = (TextView) parent.findViewById(R.id.tv_tip);
        selectAllLayout = (LinearLayout) parent.findViewById(R.id.ll_select_all);
        selectAllIcon = (ImageView) parent.findViewById(R.id.iv_select_all);
        loadingLayout = (LinearLayout) parent.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) parent.findViewById(R.id.ll_empty);
        companyListView = (ListView) parent.findViewById(R.id.listView);
    }

    /**
     * The first call builds the adapter over the current companies list and attaches it. Later
     * calls only notify the existing adapter.
     */
    private void showCompanyList() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new ViewHolderAdapter<Company>(this.activity, this.companies, R.layout.select_company_list_item) {
                @Override
                public void convert(ViewHolder holder, final Company company, int position) {
                    LinearLayout root = (LinearLayout) holder.findView(R.id.ll_root);
                    TextView name = (TextView) holder.findView(R.id.tv_company_name);
                    ImageView check = (ImageView) holder.findView(R.id.iv_select);
                    name.setText(company.companyName);
                    // The tick is decided by map membership when the row is drawn, so a notify
                    // shows changes made by select-all or the earlier result.
                    if (getSelectedCompanies(SelectCompanyFragment.this).containsKey(company.companyId)) {
                        check.setImageResource(R.drawable.setting_select_btn_selected);
                    } else {
                        check.setImageResource(R.drawable.setting_select_btn_default);
                    }
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles this company, redraws, then recounts. Example: 3 companies
                            // with 2 selected; tapping the third makes the map size 3, which
                            // matches 3, so the select-all icon turns selected.
                            if (getSelectedCompanies(SelectCompanyFragment.this).containsKey(company.companyId)) {
                                getSelectedCompanies(SelectCompanyFragment.this).remove(company.companyId);
                            } else {
                                getSelectedCompanies(SelectCompanyFragment.this).put(company.companyId, company);
                            }
                            notifyDataSetChanged();
                            refreshSelectAllIcon(SelectCompanyFragment.this);
                        }
                    });
                }
            };
            this.companyListView.setAdapter(this.adapter);
        }
        // Adds every company from the earlier result to the map and then recounts the select-all
        // state.
        if (selectCompanyListResult != null && selectCompanyListResult.companyList != null && selectCompanyListResult.companyList.size() > 0) {
            selectCompanies(selectCompanyListResult.companyList);
        }
    }

    /**
     * Also loads selectCompanyListResult, so it must run before the first reply is shown. A
     * userState of "0" picks the first tip, and any other value, including a missing extra, picks
     * the second.
     */
    private void showTipText() {
        selectCompanyListResult = (SelectCompanyListResult) this.activity.getIntent().getSerializableExtra("SelectCompanyListResult");
        if ("0".equals(this.activity.getIntent().getStringExtra("userState"))) {
            tipText.setText("当前员工可登录以下门店（禁用后将不能登录相应门店）");
        } else {
            tipText.setText("解除禁用后可登录对应门店");
        }
    }

    /**
     * put overwrites by id, so repeated ids in cmpList leave one entry.
     */
    private void selectCompanies(List<Company> cmpList) {
        for (Company company : cmpList) {
            selectedCompanies.put(company.companyId, company);
        }
        updateSelectAllIcon();
    }

    private void requestCompanies() {
        ListUserCompanyRequest request = new ListUserCompanyRequest();
        request.accountUserId = this.accountUserId;
        request.userState = this.userState;
        UserCompanyListTask task = new UserCompanyListTask(this.activity, new TaskListener<ResponseResult<List<Company>>>() {
            @Override
            public void onPreExecute() {
                // The loading layout is shown and the empty layout hidden before the request runs.
                getLoadingLayout(SelectCompanyFragment.this).setVisibility(View.VISIBLE);
                getEmptyLayout(SelectCompanyFragment.this).setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<Company>> result) {
                getLoadingLayout(SelectCompanyFragment.this).setVisibility(View.GONE);
                boolean success = false;
                String msg = getHostActivity(SelectCompanyFragment.this).getString(R.string.requestFailed);
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            getCompanyListView(SelectCompanyFragment.this).setVisibility(View.VISIBLE);
                            getEmptyLayout(SelectCompanyFragment.this).setVisibility(View.GONE);
                            // The companies are stored before the refresh, because the first
                            // refresh builds the adapter from this field.
                            setCompanies(SelectCompanyFragment.this, result.resultObject);
                            refreshCompanyList(SelectCompanyFragment.this);
                        } else {
                            getCompanyListView(SelectCompanyFragment.this).setVisibility(View.GONE);
                            getEmptyLayout(SelectCompanyFragment.this).setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!success) {
                    getEmptyLayout(SelectCompanyFragment.this).setVisibility(View.VISIBLE);
                    getLoadingLayout(SelectCompanyFragment.this).setVisibility(View.GONE);
                    ToastUtils.showSampleToast(getHostActivity(SelectCompanyFragment.this), msg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * true adds every company the adapter holds, and false clears the whole map. allSelected is
     * not changed here, because onClick sets it before calling this method.
     */
    private void selectAll(boolean select) {
        if (select) {
            if (this.adapter != null && this.adapter.getCount() > 0) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Company company = adapter.getItem(i);
                    selectedCompanies.put(company.companyId, company);
                }
            }
        } else {
            selectedCompanies.clear();
        }
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * All-selected means the map holds as many entries as the list, e.g. 3 companies with 3
     * selected ids. With an empty list, the icon and flag stay as they were.
     */
    private void updateSelectAllIcon() {
        if (selectedCompanies != null && companies != null && companies.size() > 0 ) {
            if (companies.size() == selectedCompanies.size()) {
                allSelected = true;
                selectAllIcon.setImageResource(R.drawable.setting_select_btn_selected);
            } else {
                allSelected = false;
                selectAllIcon.setImageResource(R.drawable.setting_select_btn_default);
            }
        }
    }

    private void setListener() {
        selectAllLayout.setOnClickListener(this);
    }

    /**
     * Public, so calling it again re-reads the extras and repeats the request.
     */
    public void init() {
        this.accountUserId = this.activity.getIntent().getStringExtra("accountUserId");
        this.userState = this.activity.getIntent().getStringExtra("userState");
        requestCompanies();
    }

    @Override
    protected void initView(View root) {
        this.activity = getActivity();
        this.findViews(root);
        this.setListener();
        this.showTipText();
        this.init();
    }

    public void finishWithSelection() {
        // With nothing selected, no result is set and the activity stays open.
        if (this.selectedCompanies.size() > 0) {
            SelectCompanyListResult result = new SelectCompanyListResult();
            result.companyList = new ArrayList<Company>();
            // Companies are returned in HashMap iteration order, not in list order.
            for (Map.Entry<String, Company> entry : this.selectedCompanies.entrySet()) {
                result.companyList.add(entry.getValue());
            }
            Intent intent = new Intent();
            intent.putExtra("SelectCompanyListResult", result);
            // The result is set before finish so the calling activity receives it.
            this.activity.setResult(this.activity.RESULT_OK, intent);
            this.activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_all:
                // The flag and icon flip first, then the map follows. With all 3 selected, a tap
                // clears the map and shows the default icon, and a second tap selects all 3 again.
                if (allSelected) {
                    allSelected = false;
                    selectAllIcon.setImageResource(R.drawable.setting_select_btn_default);
                    selectAll(allSelected);
                } else {
                    allSelected = true;
                    selectAllIcon.setImageResource(R.drawable.setting_select_btn_selected);
                    selectAll(allSelected);
                }
                break;
        }
    }

    /**
     * These static accessors let the anonymous task and row listeners reach private state. Each
     * one reads or writes the field at call time.
     */
    static ListView getCompanyListView(SelectCompanyFragment fragment) {
        return fragment.companyListView;
    }

    static LinearLayout getEmptyLayout(SelectCompanyFragment fragment) {
        return fragment.emptyLayout;
    }

    static LinearLayout getLoadingLayout(SelectCompanyFragment fragment) {
        return fragment.loadingLayout;
    }

    static Activity getHostActivity(SelectCompanyFragment fragment) {
        return fragment.activity;
    }

    static Map<String, Company> getSelectedCompanies(SelectCompanyFragment fragment) {
        return fragment.selectedCompanies;
    }

    static void setCompanies(SelectCompanyFragment fragment, List<Company> companies) {
        fragment.companies = companies;
    }

    static void refreshCompanyList(SelectCompanyFragment fragment) {
        fragment.showCompanyList();
    }

    static void refreshSelectAllIcon(SelectCompanyFragment fragment) {
        fragment.updateSelectAllIcon();
    }

    @Override
    protected int getContentView() {
        return R.layout.select_company;
    }
}
