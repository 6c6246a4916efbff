/*
 * Shows a list of companies that the host activity passes in as a serialized
 * SelectCompanyListResult under the "SelectCompanyListResult" intent extra. initView stores the
 * activity, binds the list view and then calls init. init builds an adapter only when the company
 * list is present and non-empty, and each row shows just the company name.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.SelectCompanyListResult;

import java.util.List;

/**
 * 选择公司
 */
public class CompanySelectFragment extends BaseProgressFragment {
    @SuppressWarnings("unused")
    private final static String TAG = CompanySelectFragment.class.getSimpleName();
    private Activity hostActivity;
    private ListView listView;

    /**
     * 根据传进来的公司生成列表
     *
     * @param data 公司列表
     */
    private void populateCompanies(List<Company> data) {
        // Each row inflates store_list_item and sets company_name from the company; rows get no
        // click handling.
        ViewHolderAdapter<Company> adapter = new ViewHolderAdapter<Company>(hostActivity, data,
                R.layout.store_list_item) {
            @Override
            public void convert(ViewHolder holder, final Company company, int position) {
                TextView companyName = (TextView) holder.findView(R.id.company_name);
                companyName.setText(company.companyName);

            }

        };
        listView.setAdapter(adapter);
    }

    private void findViews(View parentView) {
        this.listView = (ListView) parentView.findViewById(R.id.list_view);
    }

    private void init() {
        SelectCompanyListResult result = (SelectCompanyListResult) hostActivity.getIntent().getSerializableExtra("SelectCompanyListResult");
        // A null result, a null list and an empty list all skip populating, so the list is left
        // with no adapter and shows nothing.
        if (result != null && result.companyList != null && result.companyList.size() > 0) {
            populateCompanies(result.companyList);
        }
    }

    private void setListener() {
    }

    @Override
    protected int getContentView() {
        return R.layout.store_list_frag;
    }

    @Override
    protected void initView(View parentView) {
        // hostActivity must be assigned before init runs, because init reads the intent through
        // it.
        hostActivity = getActivity();
        findViews(parentView);
        setListener();
        init();
    }
}
