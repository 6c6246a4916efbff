/*
 * Shows the performance detail of one payment for one user: the total amount, plus the rows split
 * into two sections by payment type, each with its own subtotal. initView binds the views and
 * calls init, which reads userId and the PersonalPayment from the host activity's intent. Only
 * when both are present does it send one request built from them. On success renderPerformance
 * fills the amount, splits the rows and builds each section; on failure a toast shows the message.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.PerformanceCarItem;
import com.jalvonex.supercarstore.model.PersonalPayment;
import com.jalvonex.supercarstore.model.PersonalPerformanceDetailResult;
import com.jalvonex.supercarstore.model.PersonalPerformanceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.task2.PersonalPerformanceTask;
import app.util3.DecimalUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalPerformanceDetailFragment  extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = PersonalPerformanceDetailFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout, contentLayout;
    private LinearLayout payTypeOneLayout, payTypeOneContainer, payTypeZeroLayout, payTypeZeroContainer;
    private TextView amountView, payTotalView, payTypeZeroTotalView;
    /**
     * The payment whose billId and memberCardId key the request; it is set from the intent.
     */
    private PersonalPayment payment;
    private String userId;

    private void findViews(View view){
        payTotalView=(TextView)view.findViewById(R.id.tvPayTotal);
        payTypeZeroTotalView=(TextView)view.findViewById(R.id.tvPayTzeroTotal);
        amountView = (TextView) view.findViewById(R.id.tvAmount);
        contentLayout = (LinearLayout) view.findViewById(R.id.payment_detail_content);
        loadingLayout = (LinearLayout) view.findViewById(R.id.payment_detail_loading);
        payTypeOneLayout = (LinearLayout) view.findViewById(R.id.payType_layout);
        payTypeOneContainer = (LinearLayout) view.findViewById(R.id.payType_container);
        payTypeZeroLayout = (LinearLayout) view.findViewById(R.id.payTypeZero_layout);
        payTypeZeroContainer = (LinearLayout) view.findViewById(R.id.payTypeZero_container);
    }

    private void setListener(){

    }

    /**
     * Rows with paymentType "0" go to the zero section and rows with "1" to the one section. Any
     * other value is dropped and counts toward neither subtotal.
     */
    private void renderPerformance(PersonalPerformanceDetailResult data) {
        // data.payments is shown exactly as received with the currency sign, while the subtotals
        // come from DecimalUtils.add2.
        amountView.setText("¥" + data.payments);
        List<PerformanceCarItem> payTypeOneList = new ArrayList<PerformanceCarItem>();
        List<PerformanceCarItem> payTypeZeroList = new ArrayList<PerformanceCarItem>();
        String fixedType=  "0";
        if (data.rows != null && data.rows.size() > 0) {
            for (int i = 0; i < data.rows.size(); i++) {
                PerformanceCarItem reward = data.rows.get(i);
                if (fixedType.equals(reward.paymentType)) {
                    payTypeZeroList.add(reward);
                } else if ("1".equals(reward.paymentType)) {
                    payTypeOneList.add(reward);
                }
            }
        }else{
            // With no rows both subtotals read zero. Both lists stay empty, so both sections are
            // hidden below.
            payTotalView.setText("¥0.0");
            payTypeZeroTotalView.setText("¥0.0");
        }
        // A section is shown only when it has rows. A hidden section's subtotal view keeps its
        // earlier text unless the no-rows branch above reset it.
        if (payTypeOneList.size() > 0) {
            payTypeOneLayout.setVisibility(View.VISIBLE);
            payTypeOneContainer.removeAllViews();
            // The subtotal is a decimal string built with DecimalUtils.add2 from "0". For payments
            // "10" and "5.5" it is folded as add2("0","10"), then add2 of that result with "5.5".
            String payTotalStr="0";
            for (int i = 0; i < payTypeOneList.size(); i++) {
                PerformanceCarItem carItem = payTypeOneList.get(i);
                View rewardView = LayoutInflater.from(activity).inflate(R.layout.list_item3, null);
                TextView typeText = (TextView) rewardView.findViewById(R.id.item_name);
                TextView amountText = (TextView) rewardView.findViewById(R.id.item_desc);
                typeText.setText(carItem.name);
                amountText.setText("¥" + carItem.payment);
                payTotalStr=DecimalUtils.add2(payTotalStr,carItem.payment);
                payTypeOneContainer.addView(rewardView);
            }
            payTotalView.setText("¥"+payTotalStr);
        } else {
            payTypeOneLayout.setVisibility(View.GONE);
        }
        if (payTypeZeroList.size() > 0) {
            payTypeZeroLayout.setVisibility(View.VISIBLE);
            payTypeZeroContainer.removeAllViews();
            // Same accumulation as the one section, over the zero-type rows.
            String payZeroTotalStr="0";
            for (int i = 0; i < payTypeZeroList.size(); i++) {
                PerformanceCarItem carItem = payTypeZeroList.get(i);
                View rewardView = LayoutInflater.from(activity).inflate(R.layout.list_item3, null);
                TextView typeText = (TextView) rewardView.findViewById(R.id.item_name);
                TextView amountText = (TextView) rewardView.findViewById(R.id.item_desc);
                typeText.setText(carItem.name);
                amountText.setText("¥" + carItem.payment);
                payZeroTotalStr=DecimalUtils.add2(payZeroTotalStr,carItem.payment);
                payTypeZeroContainer.addView(rewardView);
            }
            payTypeZeroTotalView.setText("¥"+payZeroTotalStr);
        } else {
            payTypeZeroLayout.setVisibility(View.GONE);
        }
    }

    private void requestDetail() {
        PersonalPerformanceRequest request=new PersonalPerformanceRequest();
        request.billId=payment.billId;
        request.userId=userId;
        request.memberCardId=payment.memberCardId;
        PersonalPerformanceTask perTask=new PersonalPerformanceTask(activity, new TaskListener<ResponseResult<PersonalPerformanceDetailResult>>() {
            @Override
            public void onPreExecute() {
                // The loading layout is hidden and the content shown before the request runs, so
                // the sections fill in place once the result arrives.
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onProgressUpdate(String... values) {

            }
            @Override
            public void onPostExecute(ResponseResult<PersonalPerformanceDetailResult> result) {
                loadingLayout.setVisibility(View.GONE);
                // The message defaults to the network error text for a null response. A failed
                // response toasts the server's msg. A success with a null resultObject renders
                // nothing.
                boolean isSuccess = false;
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    isSuccess = result.success;
                    if (isSuccess && result.resultObject != null) {
                        renderPerformance(result.resultObject);
                    }
                }
                if (!isSuccess) Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        perTask.setRequest(request);
        perTask.execute();
    }

    private void init(){
        userId=activity.getIntent().getStringExtra("userId");
        payment=(PersonalPayment)activity.getIntent().getSerializableExtra("PersonalPayment");
        // With no user id or no payment, no request is sent and the layout stays as inflated.
        if(TextUtils.isEmpty(userId) || payment == null){
            return;
        }
        requestDetail();
    }

    @Override
    protected void initView(View rootView) {
        activity=getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_payment_detail;
    }

    @Override
    public void onClick(View view) {

    }
}
