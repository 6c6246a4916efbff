/*
 * Shows the details of one client coupon whose id is read from the host activity's intent extra
 * "clientCouponId". initView stores the activity, finds the views, attaches the click listener and
 * then calls init, which runs ClientCouponDetailTask with a progress dialog. On success the task's
 * callback keeps the returned coupon in a field and fills the views through bindDetail. A tap on
 * the detail layout hands that stored coupon to ActivityNavigator so the full list of valid
 * companies can be shown.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ClientCouponDetail;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.QueryClientDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.android.tools.Toast.ToastUtils;

import app.task2.ClientCouponDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

public class ClientCouponDetailFragment extends BaseProgressFragment implements OnClickListener {
    public static final String TAG = ClientCouponDetailFragment.class.getSimpleName();
    private Activity activity;
    private TextView tokenView;
    private TextView couponNameView;
    private TextView validityView;
    private TextView companyCountView;
    private TextView remarkView;
    private LinearLayout detailLayout;
    private TextView companyNameView;
    private TextView companyAddressView;
    /**
     * Set only in onPostExecute, after a successful response with a non-null result object, and
     * read by onClick. Until then it stays null, and onClick passes it on as it is.
     */
    private ClientCouponDetail coupon;

    private void findViews(View view) {
        tokenView = (TextView) view.findViewById(R.id.token);
        couponNameView = (TextView) view.findViewById(R.id.coupon_name);
        validityView = (TextView) view.findViewById(R.id.validity);
        companyCountView = (TextView) view.findViewById(R.id.company_count);
        detailLayout = (LinearLayout) view.findViewById(R.id.detail_layout);
        companyNameView = (TextView) view.findViewById(R.id.company_name);
        companyAddressView = (TextView) view.findViewById(R.id.company_address);
        remarkView = (TextView) view.findViewById(R.id.remark);
    }

    /**
     * Fills the views from one loaded coupon; the token goes through
     * DecimalUtils.stripTrailingZeros. The remark is written only when it is non-empty, so
     * otherwise the text from the layout stays.
     */
    private void bindDetail(ClientCouponDetail coupon) {
        tokenView.setText(DecimalUtils.stripTrailingZeros(coupon.token));
        couponNameView.setText(coupon.couponName);
        if (!TextUtils.isEmpty(coupon.remark)) {
            remarkView.setText(coupon.remark);
        }
        // A missing date becomes an empty string, so the validity line still renders; with only an
        // expiry date it reads the label, a dash, then the formatted expiry.
        String obtainedDate = "";
        if (!TextUtils.isEmpty(coupon.obtainedDate)) {
            obtainedDate = DateUtils.formatDotDateFromSlash(coupon.obtainedDate);
        }
        String expiredDate = "";
        if (!TextUtils.isEmpty(coupon.expiredDate)) {
            expiredDate = DateUtils.formatDotDateFromSlash(coupon.expiredDate);
        }
        validityView.setText("有效期：" + obtainedDate + "-" + expiredDate);
        // Only the first company is shown, with the list size in brackets. For three companies it
        // shows "（3）" and the first one's name and address. A null or empty list leaves these
        // views untouched.
        if (coupon.validCompanyInfo != null && coupon.validCompanyInfo.size() > 0) {
            companyCountView.setText("（" + coupon.validCompanyInfo.size() + "）");
            Company company = coupon.validCompanyInfo.get(0);
            companyNameView.setText(company.companyName);
            companyAddressView.setText(company.address);
        }
    }

    /**
     * Returns before any request when the extra is missing or empty, so no progress dialog appears
     * and the views keep their layout defaults.
     */
    private void init() {
        String clientCouponId = activity.getIntent().getStringExtra("clientCouponId");
        if (TextUtils.isEmpty(clientCouponId)) {
            return;
        }
        QueryClientDetailRequest queryClientDetailRequest = new QueryClientDetailRequest();
        queryClientDetailRequest.id = clientCouponId;
        ClientCouponDetailTask task = new ClientCouponDetailTask(activity, new TaskListener<ResponseResult<ClientCouponDetail>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }


            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<ClientCouponDetail> result) {
                dismissProgressDialog();
                // msg starts as the generic failure string and is replaced by the server's msg
                // whenever a result arrives, so a failed response toasts the server text.
                int flag = 0;
                String msg = activity.getString(R.string.operatorFailure);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        flag = 1;
                        if (result.resultObject != null) {
                            coupon = result.resultObject;
                            bindDetail(result.resultObject);
                        }
                    }
                }
                // A toast appears only for a null result or one with success false; a successful
                // response with a null result object shows nothing and binds nothing.
                if (flag == 0) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setRequest(queryClientDetailRequest);
        task.execute();
    }

    private void setListener() {
        detailLayout.setOnClickListener(this);
    }

    @Override
    protected void initView(View view) {
        // activity has to be set before init, because init reads the intent from it and the task
        // is built with it.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_client_coupon_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_layout: // 可用店铺详情
                ActivityNavigator.openShowValidCompanyInfoList(activity, coupon);
                break;
        }
    }
}
