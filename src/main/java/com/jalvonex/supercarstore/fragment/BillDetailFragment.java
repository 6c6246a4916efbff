/*
 * Shows the detail of one bill inside a host activity. initView finds the views, then init reads a
 * serialized BillDetailResult from the activity's intent. If that object carries a non-empty
 * billId, loadDetail fetches the full record with MainBoardTask, and the task listener switches
 * between the loading, error and scroll layouts. On a successful response with a result object,
 * the record goes first to the optional callback and then to bindDetail, which copies its fields
 * into the text views. The intent object is used only for its id; every displayed value comes from
 * the fetched response.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ReceptionRecordDetailAct2;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.MainBoardTask;
import app.util3.DateUtils;

/**
 * Lint is silenced because of the callback-taking constructor. When Android recreates the fragment
 * it calls the no-argument constructor instead, so callback is null then, and onPostExecute checks
 * for that.
 */
@SuppressLint("ValidFragment")
public class BillDetailFragment extends BaseProgressFragment {
    private static final String TAG = BillDetailFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private ScrollView scrollView;
    private TextView customerNameText;
    private TextView customerPhoneText;
    private TextView waitInStoreText;
    private TextView createdDateText;
    private TextView sourceTypeText;
    private TextView mileageText;
    private TextView lastMileageText;
    private TextView oilMeterText;
    private TextView planFinishTimeText;
    private TextView remarkText;
    private TextView companyRemarkText;

    /**
     * Optional receiver of the loaded detail; it stays null when the fragment is built with the
     * no-argument constructor.
     */
    private ReceptionRecordDetailAct2.BillDetailCallback callback;

    public BillDetailFragment(ReceptionRecordDetailAct2.BillDetailCallback callback) {
        this.callback = callback;
    }

    public BillDetailFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_bill_detail;
    }

    /**
     * Order matters: activity and the view fields must be set before init starts the request,
     * because the listener callbacks write to them.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        errorLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        scrollView = view.findViewById(R.id.sv_root);
        customerNameText = view.findViewById(R.id.tv_name);
        customerPhoneText = view.findViewById(R.id.tv_customerPhone);
        waitInStoreText = view.findViewById(R.id.tv_waitInStore);
        createdDateText = view.findViewById(R.id.tv_createdDate);
        sourceTypeText = view.findViewById(R.id.tv_sourceType);
        mileageText = view.findViewById(R.id.tv_mileage);
        lastMileageText = view.findViewById(R.id.tv_lastMileage);
        oilMeterText = view.findViewById(R.id.tv_oilMeter);
        planFinishTimeText = view.findViewById(R.id.tv_planFinishTime);
        remarkText = view.findViewById(R.id.tv_remark);
        companyRemarkText = view.findViewById(R.id.tv_companyRemark);
    }

    private void setListener() {
    }

    /**
     * Does nothing when the intent has no BillDetailResult or its billId is null or empty, so the
     * layouts stay as inflated.
     */
    public void init() {
        Intent intent = activity.getIntent();
        BillDetailResult billDetailResult = (BillDetailResult) intent.getSerializableExtra("BillDetailResult");
        if(billDetailResult != null && !TextUtils.isEmpty(billDetailResult.billId)) {
            loadDetail(billDetailResult.billId);
        }
    }

    private void loadDetail(String billId) {
        BillMainBoardRequest billMainBoardRequest = new BillMainBoardRequest();
        billMainBoardRequest.billId = billId;
        MainBoardTask mainBoardTask = new MainBoardTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {
            @Override
            public void onPreExecute() {
                // Hides both content and error so only the loading layout shows while the request
                // runs.
                loadingLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean success = false;
                // The network-failure text is used only when no result arrives; any non-null
                // result replaces it with its own msg, even a null one.
                String msg = activity.getString(R.string.failure_for_network);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // The scroll view becomes visible on any successful response, even when
                        // resultObject is null, and in that case the fields keep their layout
                        // defaults.
                        scrollView.setVisibility(View.VISIBLE);
                        if (result.resultObject != null) {
                            BillDetailResult billDetailResult = result.resultObject;
                            if (callback != null) {
                                // The callback runs before bindDetail and receives the fetched
                                // record with null as its second argument.
                                callback.onBillDetailLoaded(billDetailResult, null);
                            }
                            bindDetail(billDetailResult);
                        }
                    }
                }
                // A null result or an unsuccessful response shows the error layout and toasts msg,
                // while the scroll view stays hidden from onPreExecute.
                if (!success) {
                    errorLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mainBoardTask.setRequest(billMainBoardRequest);
        mainBoardTask.execute();
    }

    /**
     * Missing values are handled two ways: dates and mileage are set to empty text, while
     * customer, source type and oil meter keep whatever text they had.
     */
    private void bindDetail(BillDetailResult result) {
        if (result == null) {
            return;
        }
        if (result.customer != null) {
            customerNameText.setText(result.customer.customerName);
            customerPhoneText.setText(result.customer.customerPhone);
        }
        // The boolean is shown as 是 (yes) or 否 (no).
        if (result.waitInStore) {
            waitInStoreText.setText("是");
        } else {
            waitInStoreText.setText("否");
        }
        if (!TextUtils.isEmpty(result.dateCreated)) {
            createdDateText.setText(DateUtils.formatDotMinuteFromDateTimeAlt(result.dateCreated));
        } else {
            createdDateText.setText("");
        }
        if (result.sourceType != null) {
            sourceTypeText.setText(result.sourceType.name);
        }
        if(!TextUtils.isEmpty(result.mileage)) {
            mileageText.setText(result.mileage + "");
        } else {
            mileageText.setText("");
        }

        // The label prefix is kept even without a value, so an empty lastMileage leaves just
        // "上次里程：".
        if(!TextUtils.isEmpty(result.lastMileage)) {
            lastMileageText.setText("上次里程：" + result.lastMileage);
        } else {
            lastMileageText.setText("上次里程：");
        }

        // Codes "0" to "5" map to empty, under 1/4, 1/4, 1/2, 3/4 and full; any other value, such
        // as "6", leaves the previous text unchanged.
        if (result.oilMeter != null) {
            if ("0".equals(result.oilMeter)) {
                oilMeterText.setText("空");
            } else if ("1".equals(result.oilMeter)) {
                oilMeterText.setText("小于1/4");
            } else if ("2".equals(result.oilMeter)) {
                oilMeterText.setText("1/4");
            } else if ("3".equals(result.oilMeter)) {
                oilMeterText.setText("1/2");
            } else if ("4".equals(result.oilMeter)) {
                oilMeterText.setText("3/4");
            } else if ("5".equals(result.oilMeter)) {
                oilMeterText.setText("满");
            }
        }

        if (!TextUtils.isEmpty(result.planFinishTime)) {
            planFinishTimeText.setText(DateUtils.formatDotMinuteFromDateTimeAlt(result.planFinishTime));
        } else {
            planFinishTimeText.setText("");
        }

        // Both remarks are set without a null or empty check, unlike the fields above.
        companyRemarkText.setText(result.companyRemark);
        remarkText.setText(result.remark);
    }
}
