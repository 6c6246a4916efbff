/*
 * Loads one service item's details by the "serviceId" extra of the host activity's intent and
 * shows them, switching among a loading view, the content scroll and a retry layout. initView
 * finds the views, wires the retry and cloud-service clicks and calls init, which runs the detail
 * task. Its callback stores the detail and fills the views through bindDetail, or else shows the
 * retry layout. Tapping the retry layout calls init again, and tapping the cloud-service row opens
 * the linked cloud service's detail. getDetail and getCloudServiceItemId expose the loaded values
 * to the host.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.ServiceDetailTask;

/**
 * 商品服务-服务项目-服务详情
 */
public class ServiceDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = ServiceDetailFragment.class.getSimpleName();
    private Activity activity;

    private LinearLayout loadingLayout; // 加载中布局
    private LinearLayout retryLayout; // 重试布局
    private ScrollView contentScroll;
    private ImageView cloudServiceIcon;
    private LinearLayout cloudServiceLayout;
    private TextView cloudServiceCode;
    private TextView nameText;
    private TextView codeText;
    private TextView categoryText;
    private TextView priceText;
    private TextView descriptionText;
    /**
     * Keeps its initial value until a loaded detail has a cloud service item with a non-empty id.
     */
    private String cloudServiceItemId = "";

    private String serviceId;
    /**
     * Null until a request succeeds with a non-null result object.
     */
    private ServiceBillDetail detail;

    @Override
    protected int getContentView() {
        return R.layout.fragment_service_detail;
    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        // The retry view is the layout with id emptyLayout, which is why onClick treats
        // R.id.emptyLayout as a retry.
        retryLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        contentScroll = (ScrollView) view.findViewById(R.id.contentScroll);
        cloudServiceIcon = (ImageView) view.findViewById(R.id.cloudServiceIcon);
        cloudServiceLayout = (LinearLayout) view.findViewById(R.id.cloudServiceLayout);
        cloudServiceCode = (TextView) view.findViewById(R.id.cloudServiceCode);
        nameText = (TextView) view.findViewById(R.id.nameText);
        categoryText = (TextView) view.findViewById(R.id.categoryText);
        codeText = (TextView) view.findViewById(R.id.codeText);
        priceText = (TextView) view.findViewById(R.id.priceText);
        descriptionText = (TextView) view.findViewById(R.id.descriptionText);
    }

    private void bindDetail(ServiceBillDetail detail) {
        if (detail != null) {
            nameText.setText(detail.name);
            codeText.setText(detail.serviceItemCode);

            // With both categories the text is "first-second", with only one it is that name
            // alone, and with neither the text is left unchanged.
            if (detail.firstCategory != null && detail.secondCategory != null) {
                categoryText.setText(detail.firstCategory.name + "-" + detail.secondCategory.name);
            } else if (detail.firstCategory != null && detail.secondCategory == null) {
                categoryText.setText(detail.firstCategory.name);
            } else if (detail.firstCategory == null && detail.secondCategory != null) {
                categoryText.setText(detail.secondCategory.name);
            }

            // An empty price shows a placeholder label instead of a bare currency sign.
            if (!TextUtils.isEmpty(detail.price)) {
                priceText.setText("\u00A5" + detail.price);
            } else {
                priceText.setText("无");
            }

            if (!TextUtils.isEmpty(detail.description)) {
                descriptionText.setText(detail.description);
            } else {
                descriptionText.setText("");
            }

            // The cloud-service icon and row appear only when the linked item has a non-empty id.
            // The code shown comes from detail.cloudServiceItemCode, not from a field of the
            // linked item.
            if (detail.cloudServiceItem != null) {
                if (!TextUtils.isEmpty(detail.cloudServiceItem.cloudServiceItemId)) {
                    cloudServiceItemId = detail.cloudServiceItem.cloudServiceItemId;
                    cloudServiceIcon.setVisibility(View.VISIBLE);
                    cloudServiceLayout.setVisibility(View.VISIBLE);
                    cloudServiceCode.setText(detail.cloudServiceItemCode);
                } else {
                    cloudServiceIcon.setVisibility(View.GONE);
                    cloudServiceLayout.setVisibility(View.GONE);
                }
            } else {
                cloudServiceIcon.setVisibility(View.GONE);
                cloudServiceLayout.setVisibility(View.GONE);
            }
            // A non-empty remark overwrites the description set above, so the remark wins when
            // both are present.
            if (!TextUtils.isEmpty(detail.remark)) {
                descriptionText.setText(detail.remark);
            }
        }
    }

    private void setListener() {
        retryLayout.setOnClickListener(this);
        cloudServiceLayout.setOnClickListener(this);
    }

    public void init() {
        // serviceId is re-read from the intent on every call, so a retry requests the same item.
        Intent intent = activity.getIntent();
        serviceId = intent.getStringExtra("serviceId");
        GoodsServiceRequest request = new GoodsServiceRequest();
        request.serviceItemId = serviceId;
        ServiceDetailTask task = new ServiceDetailTask(activity, new TaskListener<ResponseResult<ServiceBillDetail>>() {
            @Override
            public void onPreExecute() {
                // Content and retry are hidden before loading, so only the loader shows while the
                // request runs.
                contentScroll.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<ServiceBillDetail> result) {
                String msg = activity.getString(R.string.default_error_init);
                boolean success = false;
                // Success needs a non-null result, a true success flag and a non-null result
                // object; any other case falls through to the retry layout below.
                if (result != null) {
                    if (result.success) {
                        if (null != result.resultObject) {
                            success = true;
                            detail = result.resultObject;
                            contentScroll.setVisibility(View.VISIBLE);
                            retryLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            bindDetail(result.resultObject);
                        }
                    }
                }
                if (!success) {
                    contentScroll.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    public String getCloudServiceItemId() {
        return cloudServiceItemId;
    }

    public ServiceBillDetail getDetail() {
        return detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emptyLayout:
                init();
                break;
            case R.id.cloudServiceLayout:
                // The row is visible only when that id is non-empty, and the null checks make a
                // tap before any detail has loaded do nothing.
                if (detail != null && detail.cloudServiceItem != null) {
                    ActivityNavigator.openCloudServiceDetail(activity, detail.cloudServiceItem.cloudServiceItemId);
                }
                break;
            default:
                break;
        }
    }
}
