/*
 * Loads one cloud service item, identified by the id in the host activity's intent, and fills a
 * detail screen with its name, price, code, category, remark and download state. initView binds
 * the views and the title button listener, then calls init. If "CloudServiceItemId" is missing or
 * empty, init skips the fetch and the views stay blank. fetchDetail runs a CloudServiceDetailTask
 * behind a progress dialog and stores a non-null result in info before showDetails draws it. The
 * title button acts only once info is set.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CloudServiceDetailRequest;
import com.jalvonex.supercarstore.model.CloudServiceInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.task2.CloudServiceDetailTask;

public class CloudServiceDetailFragment extends BaseProgressFragment implements OnClickListener {
    private static final String TAG = CloudServiceDetailFragment.class.getSimpleName();

    private Activity activity;

    private TextView nameText, priceText;
    private TextView codeText, categoryText, remarkText;
    private LinearLayout downloadButton;

    private String cloudServiceItemId;
    /**
     * Null until a successful response carries a result object. onClick ignores taps while it is
     * null.
     */
    private CloudServiceInfo info;
    private TextView statusText;

    @Override
    protected int getContentView() {
        return R.layout.fragment_cloud_service_detail;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        bindViews(rootView);
        setListener();
        init();
    }

    public void init() {
        Intent intent = activity.getIntent();
        cloudServiceItemId = intent.getStringExtra("CloudServiceItemId");
        if (!TextUtils.isEmpty(cloudServiceItemId))
            fetchDetail();
    }

    private void bindViews(View rootView) {
        nameText = (TextView) rootView.findViewById(R.id.tv_cloud_service_detail_name);
        priceText = (TextView) rootView.findViewById(R.id.tv_cloud_service_detail_price);
        codeText = (TextView) rootView.findViewById(R.id.tv_cloud_service_detail_code);
        categoryText = (TextView) rootView.findViewById(R.id.tv_cloud_service_detail_category);
        remarkText = (TextView) rootView.findViewById(R.id.tv_remark);
        downloadButton = (LinearLayout) rootView.findViewById(R.id.ll_title_save);
        statusText = (TextView) rootView.findViewById(R.id.save_text);
    }

    private void setListener() {
        downloadButton.setOnClickListener(this);
    }

    private void fetchDetail() {
        CloudServiceDetailRequest detailRequest = new CloudServiceDetailRequest();
        detailRequest.cloudServiceItemId = cloudServiceItemId;
        CloudServiceDetailTask task = new CloudServiceDetailTask(activity,
                new TaskListener<ResponseResult<CloudServiceInfo>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<CloudServiceInfo> result) {
                        dismissProgressDialog();
                        // The network error text is used only when there is no result at all.
                        // Otherwise the server message is shown. A successful response with no
                        // result object shows nothing and raises no toast.
                        String errorMsg = activity.getString(R.string.network_error);
                        boolean isSuccess = true;
                        if (result != null) {
                            errorMsg = result.msg;
                            if (result.success) {
                                if (result.resultObject != null) {
                                    info = result.resultObject;
                                    showDetails();
                                }
                            } else {
                                isSuccess = false;
                            }
                        } else {
                            isSuccess = false;
                        }
                        if (!isSuccess) {
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
        task.setRequest(detailRequest);
        task.execute();
    }

    private void showDetails() {
        nameText.setText(info.name);

        if (info.price != null) {
            // Example: a price of 99 shows as ¥99. A null price shows 无.
            priceText.setText("¥" + info.price);
        } else {
            priceText.setText("无");
        }
        codeText.setText(info.cloudServiceItemCode);
        remarkText.setText(info.remark);
        // Joined as "first-second". A null name appears as the text "null" through string
        // concatenation.
        categoryText.setText(info.firstCloudCategoryName + "-" + info.secondCloudCategoryName);
        // An item already downloaded gets the 已下载 label and a disabled title button, so onClick is
        // not reached for it.
        if (info.hasDownload) {
            statusText.setText("已下载");
            downloadButton.setEnabled(false);
        } else {
            statusText.setText("下载");
            downloadButton.setEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_title_save) {
            if (null != info) {
                // Opens the service editor with an empty first argument, this item's id, 0 and
                // false.
                ActivityNavigator.openServiceEditNormal(activity, "", info.cloudServiceItemId, 0, false);
            }
        }
    }
}
