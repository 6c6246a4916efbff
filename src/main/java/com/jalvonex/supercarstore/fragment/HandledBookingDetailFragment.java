/*
 * Shows one handled booking taken from the hosting activity's intent, and lets the user open
 * related screens from it. initView binds the views, registers click handling and then calls init.
 * init hides the edit row, reads the "BookingDetail" extra and passes it to showDetail. The detail
 * field is the shared state: showDetail renders it, reloadDetail replaces it with a fresh copy
 * fetched by its booking bill id, and onClick and openEditor read it to build navigation. The edit
 * row is hidden before every render, so only showDetail can reveal it.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BookingDetail;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.BookingDetailTask;
import app.util3.DateUtils;
import app.util3.NetworkUtils;
import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

public class HandledBookingDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = HandledBookingDetailFragment.class.getSimpleName();
    private Activity activity;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView stateText;
    private TextView noticeText;
    private LinearLayout clientLayout;
    private TextView clientNameText;
    private ImageView levelIcon;
    private ImageView wechatIcon;
    private RelativeLayout carLayout;
    private TextView carNumberText;
    private TextView modelDescriptionText;
    private TextView reachedTimesText;
    private TextView serviceTypesText;
    private TextView bookingTimeText;
    private LinearLayout contactLayout;
    private TextView contactPhoneText;
    private TextView contactRemarkText;
    private TextView companyRemarkText;
    private LinearLayout editLayout;
    /**
     * Booking currently on screen. It is null when the intent carried none; then reloadDetail does
     * nothing, the edit row stays hidden and tapping the visit count shows a toast.
     */
    private BookingDetail detail;

    /**
     * Writes each field of the booking into its view; a null booking leaves the screen untouched.
     * Optional parts are handled through visibility: a missing car hides both the client row and
     * the visit count, while a car without a client hides only the client row.
     */
    private void showDetail(BookingDetail detail) {
        if (detail != null) {
            if (detail.bookingBillStateOption != null) {
                stateText.setText(detail.bookingBillStateOption.desc);
                // The edit row appears only when all three conditions hold: the intent's "canEdit"
                // extra is true or absent (it defaults to true), the state value is "1", and the
                // permission set from LocalStore contains "177". Otherwise it keeps the GONE that
                // init or reloadDetail set.
                if (activity.getIntent().getBooleanExtra("canEdit", true) && "1".equals(detail.bookingBillStateOption.value)){
                    if (LocalStore.getAclSet().contains("177")) {
                        editLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            noticeText.setText(detail.notice);
            carNumberText.setText(detail.carNumber);
            // The text is cleared explicitly, so a reload without a model description does not
            // keep the previous one.
            if (detail.modelDetail != null && !TextUtils.isEmpty(detail.modelDetail.description)) {
                modelDescriptionText.setText(detail.modelDetail.description);
            }else{
                modelDescriptionText.setText("");
            }
            if (detail.car != null) {
                if (detail.car.client != null) {
                    clientLayout.setVisibility(View.VISIBLE);
                    // Maps the client level value to an icon: "0" gives new_levelc, "1" new_levelb
                    // and "2" new_levela. Any other value, or no value, hides the icon.
                    if (detail.car.client.clientLevelOption != null && !TextUtils.isEmpty(detail.car.client.clientLevelOption.value)) {
                        levelIcon.setVisibility(View.VISIBLE);
                        if ("0".equals(detail.car.client.clientLevelOption.value)) {
                            levelIcon.setImageResource(R.drawable.new_levelc);
                        } else if ("1".equals(detail.car.client.clientLevelOption.value)) {
                            levelIcon.setImageResource(R.drawable.new_levelb);
                        } else if ("2".equals(detail.car.client.clientLevelOption.value)) {
                            levelIcon.setImageResource(R.drawable.new_levela);
                        }else{
                            levelIcon.setVisibility(View.GONE);
                        }
                    }else{
                        levelIcon.setVisibility(View.GONE);
                    }
                    clientNameText.setText(detail.car.client.clientName);

                    // Only the image changes with the binding flag; the icon's visibility is not
                    // touched here.
                    if (detail.car.client.isBindWechatOpenId){
                        wechatIcon.setImageResource(R.drawable.wechat_enable);
                    }else{
                        wechatIcon.setImageResource(R.drawable.wechat_disable);
                    }

                } else {
                    clientLayout.setVisibility(View.GONE);
                }
                reachedTimesText.setVisibility(View.VISIBLE);
                // Puts the visit count inside a fixed label; for example, reachedTimes 3 gives
                // "到店3次".
                reachedTimesText.setText("到店" + detail.car.reachedTimes + "次");
            }else{
                clientLayout.setVisibility(View.GONE);
                reachedTimesText.setVisibility(View.GONE);
            }
            serviceTypesText.setText(detail.bookingServiceTypes);
            // The time is formatted by DateUtils only when present; an empty or null bookingTime
            // leaves the view's text as it was.
            if (!TextUtils.isEmpty(detail.bookingTime)) {
                bookingTimeText.setText(DateUtils.formatDotDateTimeMinute(detail.bookingTime));
            }
            contactPhoneText.setText(detail.contactPhone);
            contactRemarkText.setText(detail.contactRemark);
            companyRemarkText.setText(detail.companyRemark);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_bookingdetail2;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();

    }

    private void findViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        stateText = (TextView) view.findViewById(R.id.tv_state);
        noticeText = (TextView) view.findViewById(R.id.tv_notice);
        clientLayout = (LinearLayout) view.findViewById(R.id.ll_client);
        clientNameText = (TextView) view.findViewById(R.id.tv_name);
        levelIcon = (ImageView) view.findViewById(R.id.iv_level);
        wechatIcon = (ImageView) view.findViewById(R.id.iv_wechat);
        carLayout = (RelativeLayout) view.findViewById(R.id.rl_car);
        carNumberText = (TextView) view.findViewById(R.id.tv_carnumber);
        modelDescriptionText = (TextView) view.findViewById(R.id.tv_modeldescription);
        reachedTimesText = (TextView) view.findViewById(R.id.tv_reachedtimes);
        serviceTypesText = (TextView) view.findViewById(R.id.tv_servicetypes);
        bookingTimeText = (TextView) view.findViewById(R.id.tv_bookingtime);
        contactLayout = (LinearLayout) view.findViewById(R.id.ll_contact);
        contactPhoneText = (TextView) view.findViewById(R.id.tv_phone);
        contactRemarkText = (TextView) view.findViewById(R.id.tv_contact_remark);
        companyRemarkText = (TextView) view.findViewById(R.id.tv_company_remark);
        editLayout = (LinearLayout) view.findViewById(R.id.ll_edit);
    }

    private void init() {
        // Hides the edit row before rendering, so showDetail alone decides whether it appears.
        editLayout.setVisibility(View.GONE);
        detail = (BookingDetail) activity.getIntent().getSerializableExtra("BookingDetail");
        showDetail(detail);
    }

    private void setListener() {
        contentLayout.setOnClickListener(this);
        reachedTimesText.setOnClickListener(this);
        contactPhoneText.setOnClickListener(this);
        editLayout.setOnClickListener(this);
    }

    /**
     * Refetches the current booking by its bill id and re-renders it; with no booking loaded it
     * does nothing. A progress dialog covers the request. A failure shows a toast with the server
     * message, or the generic operateFail string when there is no result at all. The edit row
     * stays hidden on failure, since it is hidden before the request.
     */
    public void reloadDetail() {
        editLayout.setVisibility(View.GONE);
        if (detail != null) {
            BookingRequest request = new BookingRequest();
            request.bookingBillId = detail.bookingBillId;
            BookingDetailTask task = new BookingDetailTask(activity, new TaskListener<ResponseResult<BookingDetail>>() {
                @Override
                public void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                public void onProgressUpdate(String... values) {
                }

                @Override
                public void onPostExecute(ResponseResult<BookingDetail> result) {
                    dismissProgressDialog();
                    String errorMessage = activity.getString(R.string.operateFail);
                    boolean success = false;
                    if (result != null) {
                        errorMessage = result.msg;
                        if (result.success) {
                            success = true;
                            // The refreshed booking is displayed, and openEditor and the click
                            // handlers use it from now on.
                            detail = result.resultObject;
                            showDetail(detail);
                        }
                    }
                    if (!success) {
                        ToastUtils.showSampleToast(activity, errorMessage);
                    }
                }

            });
            task.setRequest(request);
            task.execute();
        }
    }

    public void openEditor() {
        // Opens the editor with the booking as last loaded, which may be null.
        ActivityNavigator.openBookingEdit(activity, detail);
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the views registered in setListener, by view id.
        switch (v.getId()) {
            case R.id.ll_nodatalayout://点击后重新加载
                init();
                break;
            case R.id.ll_content://点击跳转至预约单操作记录页
                // Opens the booking's operation log with the current booking, which may be null.
                ActivityNavigator.openBookingLogList(activity, detail);
                break;
            case R.id.tv_reachedtimes://点击跳转至该车到店消费页
                // Needs both the booking and its car, and passes the car's own number and id
                // rather than detail.carNumber.
                if (detail != null && detail.car != null) {
                    ActivityNavigator.openCarConsumptionHistory(activity, detail.car.carNumber, detail.car.carId);
                } else {
                    ToastUtils.showSampleToast(activity, "无车辆信息");
                }
                break;
            case R.id.tv_phone:
                // Passes the phone number as currently displayed, not detail.contactPhone, to
                // NetworkUtils.share, with an empty first argument.
                NetworkUtils.share(activity, "", contactPhoneText.getText().toString());
                break;
            case R.id.ll_edit://打开预约单取消原因界面
                // Only the bill id goes to the cancel-reason screen, and only when a booking is
                // loaded.
                if (detail != null){
                    ActivityNavigator.openBookingCancelReasonList(activity, detail.bookingBillId);
                }
                break;
        }
    }
}
