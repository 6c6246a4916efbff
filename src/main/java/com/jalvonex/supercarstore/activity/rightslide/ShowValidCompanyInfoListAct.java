/*
 * A right-side slide panel that lists the companies where a coupon can be used, taking all its
 * data from the launching intent with no network call. onCreate finds the views, then
 * loadValidCompanies reads the ClientCouponDetail passed as the "clientCouponDetail" extra. It
 * writes the company count into the title and hands validCompanyInfo to showCompanies, which binds
 * each Company's name and address to a row.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ClientCouponDetail;
import com.jalvonex.supercarstore.model.Company;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

public class ShowValidCompanyInfoListAct extends BaseRightSlideWindowAct implements OnClickListener {
    public static final String TAG = ShowValidCompanyInfoListAct.class.getSimpleName();
    private Activity activity;
    private TextView titleView;
    private LinearLayout emptyLayout;
    private ListView listView;
    private ViewHolderAdapter<Company> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_valid_company_info_list);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        initData();
        loadValidCompanies();
    }

    @Override
    public float getWidthRatio() {
        return 0.75f;
    }

    private void initData() {
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.titleText);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void showCompanies(List<Company> companies) {
        // The adapter wraps the list exactly as passed, and each row shows only companyName and
        // address with no click handling.
        adapter = new ViewHolderAdapter<Company>(activity, companies, R.layout.valid_company_item) {

            @Override
            public void convert(ViewHolder viewHolder, Company company, final int position) {
                TextView company_name_text = (TextView) viewHolder.findView(R.id.company_name_text);
                TextView company_address_text = (TextView) viewHolder
                        .findView(R.id.company_address_text);

                company_name_text.setText(company.companyName);
                company_address_text.setText(company.address);
            }

        };
        listView.setAdapter(adapter);
    }

    private void loadValidCompanies() {
        ClientCouponDetail clientCouponDetail = (ClientCouponDetail) activity.getIntent()
                .getSerializableExtra("clientCouponDetail");
        // With no extra or a null list nothing is set: the title keeps its layout text, the list
        // gets no adapter and emptyLayout is not changed.
        if (clientCouponDetail != null && clientCouponDetail.validCompanyInfo != null) {
            // The title embeds the list size; e.g. 5 companies put 5 inside the full-width
            // brackets.
            titleView.setText("全部可用门店（" + clientCouponDetail.validCompanyInfo.size() + "）");
            showCompanies(clientCouponDetail.validCompanyInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }
    }

}
