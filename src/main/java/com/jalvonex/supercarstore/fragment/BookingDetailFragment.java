/*
 * Shows one booking bill taken from the host activity's intent and lets the user change its
 * services, date, time, phone and company remark, then saves it with SaveBookingTask. init reads
 * the BookingDetail extra and showDetail copies it into the views. The working state lives in
 * selectedServices and selectedDate (set by setServices and setDate) and in the time label; time
 * selection and submit read all of it. Picking a new date or new services clears the time label,
 * so the time must be picked again before submit passes. A successful save posts a refresh
 * EventMessage on EventBus and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.SaveBookingTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BookingDetail;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.BookingSelectServices;
import com.jalvonex.supercarstore.model.BookingTimeRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

/**
 * The fragment is its own click listener; onClick dispatches on the clicked view's id.
 */
public class BookingDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = BookingDetailFragment.class.getSimpleName();

    private LinearLayout rootLayout;
    private Activity activity;
    private ScrollView contentScroll;
    private LinearLayout detailLayout;// 详情
    private TextView stateText;// 状态
    private TextView noticeText;// 备注
    private LinearLayout clientInfoLayout;
    private TextView clientNameText;// 客户名称
    private ImageView clientLevelIcon;// 客户等级
    private ImageView wechatIcon;// 微信图标
    private RelativeLayout carLayout;
    private TextView carNumberText;// 车牌号
    private TextView modelDescText;// 车型描述符
    private TextView reachedTimesText;// 到店多少次
    private LinearLayout serviceLayout;
    private LinearLayout dateLayout;
    private LinearLayout timeSelectLayout;
    private TextView servicesText;// 选择服务
    private TextView dateText;// 日期
    private TextView timeText;// 时间
    private EditText contactPhoneInput;// 联系电话
    private TextView contactRemarkText;// 联系备注
    private EditText companyRemarkInput;// 公司备注
    private LinearLayout actionLayout;
    private Button submitButton;// 提交预约单
    /**
     * Date part of the booking, the text before the first space, stored unformatted. dateText
     * shows a dot-formatted copy, so the time request and submit read this field and not the
     * label.
     */
    private String selectedDate;// 选择的日期
    /**
     * Current service choices, shared by buildSelectServices, collectServiceValues,
     * openTimeSelection and submitBooking. Null or empty blocks both time selection and submit.
     */
    private ArrayList<State> selectedServices;// 服务类型
    /**
     * Booking passed in the intent; may be null, and then submit sends a request with no
     * bookingBillId.
     */
    private BookingDetail bookingDetail;

    @Override
    protected int getContentView() {
        return R.layout.booking_detail_fragment;
    }

    @Override
    protected void initView(View currentView) {
        activity = getActivity();
        findViews(currentView);
        setListener();
        init();
    }

    private void findViews(View currentView) {
        rootLayout = (LinearLayout) currentView.findViewById(R.id.ll_root);
        contentScroll = (ScrollView) currentView.findViewById(R.id.sv_content);
        detailLayout = (LinearLayout) currentView.findViewById(R.id.ll_deatil);
        stateText = (TextView) currentView.findViewById(R.id.tv_state);
        noticeText = (TextView) currentView.findViewById(R.id.tv_notice);
        clientInfoLayout = (LinearLayout) currentView.findViewById(R.id.ll_clientInfo);
        clientNameText = (TextView) currentView.findViewById(R.id.tv_clientName);
        clientLevelIcon = (ImageView) currentView.findViewById(R.id.iv_clientLevel);
        wechatIcon = (ImageView) currentView.findViewById(R.id.iv_wechat);
        carLayout = (RelativeLayout) currentView.findViewById(R.id.rl_car);
        carNumberText = (TextView) currentView.findViewById(R.id.tv_carNumber);
        modelDescText = (TextView) currentView.findViewById(R.id.tv_modelDesc);
        reachedTimesText = (TextView) currentView.findViewById(R.id.tv_reachedTimes);
        serviceLayout = (LinearLayout) currentView.findViewById(R.id.ll_service);
        dateLayout = (LinearLayout) currentView.findViewById(R.id.ll_date);
        timeSelectLayout = (LinearLayout) currentView.findViewById(R.id.ll_timeSelect);
        servicesText = (TextView) currentView.findViewById(R.id.tv_services);
        dateText = (TextView) currentView.findViewById(R.id.tv_date);
        timeText = (TextView) currentView.findViewById(R.id.tv_time);
        contactPhoneInput = (EditText) currentView.findViewById(R.id.et_contactPhone);
        contactRemarkText = (TextView) currentView.findViewById(R.id.tv_contactRemark);
        companyRemarkInput = (EditText) currentView.findViewById(R.id.et_companyRemark);
        actionLayout = (LinearLayout) currentView.findViewById(R.id.ll_action);
        submitButton = (Button) currentView.findViewById(R.id.btn_submit);
    }

    /**
     * An empty time label is exactly what submitBooking rejects, so clearing it forces a new time
     * choice.
     */
    private void clearTimeText() {
        timeText.setText("");
    }

    /**
     * A null booking returns at once and leaves every view as the layout defines it.
     */
    private void showDetail(BookingDetail bookingDetail) {
        if (bookingDetail == null) {
            return;
        }
        if (bookingDetail.bookingBillStateOption != null) {
            // 状态
            stateText.setText(bookingDetail.bookingBillStateOption.desc);
        }
        // 备注
        noticeText.setText(bookingDetail.notice);
        // 车牌号
        carNumberText.setText(bookingDetail.carNumber);
        // 车型描述符号
        if (bookingDetail.modelDetail != null && !TextUtils.isEmpty(bookingDetail.modelDetail.description)) {
            // A missing model or a blank description both clear the label, so no text from an
            // earlier value stays on screen.
            modelDescText.setText(bookingDetail.modelDetail.description);
        } else {
            modelDescText.setText("");
        }
        // Client info and the visit count both depend on car; without a car both are hidden.
        if (bookingDetail.car != null) {
            // 有对应客户信息
            if (bookingDetail.car.client != null) {
                clientInfoLayout.setVisibility(View.VISIBLE);
                // 有客户等级，头像右上角按实际状态进行展示
                if (bookingDetail.car.client.clientLevelOption != null && !TextUtils.isEmpty(bookingDetail.car.client.clientLevelOption.value)) {
                    clientLevelIcon.setVisibility(View.VISIBLE);
                    if ("0".equals(bookingDetail.car.client.clientLevelOption.value)) {
                        clientLevelIcon.setImageResource(R.drawable.member_bronze);
                    } else if ("1".equals(bookingDetail.car.client.clientLevelOption.value)) {
                        clientLevelIcon.setImageResource(R.drawable.member_silver);
                    } else if ("2".equals(bookingDetail.car.client.clientLevelOption.value)) {
                        clientLevelIcon.setImageResource(R.drawable.member_gold);
                    } else {
                        clientLevelIcon.setVisibility(View.GONE);
                    }
                } else {
                    clientLevelIcon.setVisibility(View.GONE);
                }
                // 客户名称
                clientNameText.setText(bookingDetail.car.client.clientName);
                // 微信图标
                if (bookingDetail.car.client.isBindWechatOpenId) {
                    wechatIcon.setImageResource(R.drawable.wechat_on);
                } else {
                    wechatIcon.setImageResource(R.drawable.wechat_off);
                }
            } else {
                // 无对应客户
                clientInfoLayout.setVisibility(View.GONE);
            }
            // For example, reachedTimes 3 shows "到店3次"; this label also opens the car's
            // consumption history on click.
            reachedTimesText.setVisibility(View.VISIBLE);
            // 到店多少次
            reachedTimesText.setText("到店" + bookingDetail.car.reachedTimes + "次");
        } else {
            // 无对应客户
            clientInfoLayout.setVisibility(View.GONE);
            reachedTimesText.setVisibility(View.GONE);
        }
        // 服务类型
        setServices(bookingDetail.bookingServiceTypeOptions);
        // bookingTime is split at its space: the first part goes to setDate and the second part,
        // after DateUtils.formatTimeOnly, goes to the time label. With no booking time the date is
        // today from DateUtils.todayDash and the time label stays empty, so submit will ask for a
        // time.
        if (!TextUtils.isEmpty(bookingDetail.bookingTime)) {
            // 时间
            setDate(bookingDetail.bookingTime.split(" ")[0]);
            setTime(DateUtils.formatTimeOnly(bookingDetail.bookingTime.split(" ")[1]));
        } else {
            setDate(DateUtils.todayDash());
        }
        // 联系电话
        contactPhoneInput.setText(bookingDetail.contactPhone);
        // 联系备注
        contactRemarkText.setText(bookingDetail.contactRemark);
        // 公司备注
        companyRemarkInput.setText(bookingDetail.companyRemark);
    }

    private void init() {
        // Null when the intent has no "BookingDetail" extra; showDetail then does nothing.
        bookingDetail = (BookingDetail) activity.getIntent().getSerializableExtra("BookingDetail");

        showDetail(bookingDetail);

        // A missing extra defaults to editable. When false, both the action layout (which opens
        // the cancel reason list) and the submit button are hidden.
        boolean canEdit = activity.getIntent().getBooleanExtra("canEdit", true);
        if (canEdit) {
            actionLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        detailLayout.setOnClickListener(this);
        reachedTimesText.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        timeSelectLayout.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Builds the selection passed to the service type screen: a map keyed by each State's value. A
     * null list gives an empty map, null items are skipped, and two items with the same value keep
     * only the later one.
     */
    private BookingSelectServices buildSelectServices() {
        BookingSelectServices bookingSelectServices = new BookingSelectServices();
        Map<String, State> selectMap = new HashMap<>();
        if (selectedServices != null) {
            for (State item : selectedServices) {
                if (item != null) {
                    selectMap.put(item.value, item);
                }
            }
        }
        bookingSelectServices.selcetItems = selectMap;
        return bookingSelectServices;
    }

    /**
     * Collects service values in list order; used for both the time request and the save request.
     */
    private ArrayList<String> collectServiceValues() {
        ArrayList<String> serviceList = new ArrayList<>();
        if (selectedServices != null) {
            for (State item : selectedServices) {
                serviceList.add(item.value);
            }
        }
        return serviceList;
    }

    /**
     * Keeps the raw date for later requests and shows the dot-formatted form.
     */
    private void setDate(String date) {
        selectedDate = date;
        dateText.setText(DateUtils.formatDotDateFromDate(date));
    }

    private void showTimePicker() {
        // Opens a date picker seeded with selectedDate. Cyclic and cancelable are set before the
        // listener and show.
        final DatePickerDialog dialog = new DatePickerDialog(activity, selectedDate);
        dialog.setCyclic(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String date) {
                // Only the part before the first space of the picked string is checked and kept. A
                // date before today shows a toast and leaves the dialog open so the user can pick
                // again.
                if(DateUtils.isBeforeToday(date.split(" ")[0])){
                    Toast.makeText(activity, "预约不能早于当前时间", Toast.LENGTH_SHORT).show();
                } else {
                    // 日期改变后清空已选择时间
                    clearTimeText();
                    setDate(date.split(" ")[0]);
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Time choices depend on the services, so at least one service is required first. The request
     * date is selectedDate plus " 00:00:00"; for a selectedDate D it becomes "D 00:00:00".
     */
    private void openTimeSelection() {
        if (selectedServices == null || selectedServices.size() == 0) {
            ToastUtils.showSampleToast(activity, "请选择服务类型");
            return;
        }
        BookingTimeRequest bookingTimeRequest = new BookingTimeRequest();
        bookingTimeRequest.bookingServices = collectServiceValues();
        bookingTimeRequest.date = selectedDate + " 00:00:00";
        ActivityNavigator.openBookingTimeSelect(activity, bookingTimeRequest);
    }

    /**
     * Checks run in order (services, then time label, then phone), and the first failure shows a
     * toast and stops. No request is built until all three pass.
     */
    public void submitBooking() {
        if (selectedServices == null || selectedServices.size() == 0) {
            ToastUtils.showSampleToast(activity, "请选择服务类型");
            return;
        }
        String selectedTime = timeText.getText().toString();
        if (TextUtils.isEmpty(selectedTime)) {
            ToastUtils.showSampleToast(activity, "请选择预约到店时间");
            return;
        }
        String contactPhone = contactPhoneInput.getText().toString();
        if (TextUtils.isEmpty(contactPhone)) {
            ToastUtils.showSampleToast(activity, "请输入联系电话");
            return;
        }
        BookingRequest bookingRequest = new BookingRequest();
        // Copies bookingBillId only when a booking was passed in; otherwise the field stays unset.
        if (bookingDetail != null) {
            bookingRequest.bookingBillId = bookingDetail.bookingBillId;
        }
        bookingRequest.bookingServices = collectServiceValues();
        // Appends seconds to the shown time. For example, a time label of 09:30 and selectedDate D
        // give "D 09:30:00".
        bookingRequest.bookingTime = selectedDate + " " + selectedTime + ":00";
        bookingRequest.companyRemark = companyRemarkInput.getText().toString();
        // The contact remark is sent as displayed, read from a TextView and not from an input.
        bookingRequest.contactRemark = contactRemarkText.getText().toString();
        bookingRequest.contactPhone = contactPhone;
        SaveBookingTask saveBookingTask = new SaveBookingTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                // The progress dialog shown here is dismissed first thing in onPostExecute,
                // whatever the outcome.
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                // The default network error text is used only when result is null; otherwise the
                // server's msg replaces it.
                String msg = activity.getString(R.string.error_net_code_default);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    // On success, listeners for this action string are told to reload, and the
                    // activity closes. No toast is shown in that case.
                    if (success) {
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("booking_refresh_data_action");
                        EventBus.getDefault().post(eventMessage);
                        activity.finish();
                    }
                }
                // Covers both a null result and success false.
                if (!success) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }

        });
        // The request must be set before execute.
        saveBookingTask.setRequest(bookingRequest);
        saveBookingTask.setOperation("2");
        saveBookingTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Cases are matched by id, so placing default first has no effect.
        switch (v.getId()) {
            default:
                break;
            case R.id.ll_deatil:
                // Opens the booking log list even when bookingDetail is null.
                ActivityNavigator.openBookingLogList(activity, bookingDetail);
                break;
            case R.id.tv_reachedTimes:
                // Consumption history needs both the car number and the car id, so a booking
                // without a car shows a toast instead.
                if (bookingDetail != null && bookingDetail.car != null) {
                    ActivityNavigator.openCarConsumptionHistory(activity, bookingDetail.car.carNumber, bookingDetail.car.carId);
                } else {
                    ToastUtils.showSampleToast(activity, "无车辆信息");
                }
                break;
            case R.id.ll_service:
                // Passes the current choices as a map keyed by value, so the selection screen can
                // start from them.
                ActivityNavigator.openSelectServiceType(activity, buildSelectServices(), Boolean.TRUE);
                break;
            case R.id.ll_date:
                showTimePicker();
                break;
            case R.id.ll_timeSelect:
                openTimeSelection();
                break;
            case R.id.ll_action:
                // Cancelling needs a bill id, so nothing happens without a booking.
                if (bookingDetail != null) {
                    ActivityNavigator.openBookingCancelReasonList(activity, bookingDetail.bookingBillId);
                }
                break;
            case R.id.btn_submit:
                submitBooking();
                break;
        }
    }

    /**
     * Stores the list reference itself and joins each non-null item's desc with a trailing space;
     * items A and B show "A B ". Null items stay in the list but add no text. A null or empty list
     * clears the label.
     */
    public void setServices(ArrayList<State> selectedItems) {
        selectedServices = selectedItems;
        if (selectedItems != null && selectedItems.size() > 0) {
            StringBuilder tempBuilder = new StringBuilder();
            for (State item : selectedItems) {
                if (item != null) {
                    tempBuilder.append(item.desc + " ");
                }
            }
            servicesText.setText(tempBuilder.toString());
        } else {
            servicesText.setText("");
        }
    }

    /**
     * Sets the label that submitBooking reads and validates.
     */
    public void setTime(String bookingTime) {
        timeText.setText(bookingTime);
    }

    /**
     * Changing services clears the chosen time, because available times depend on the services.
     * Item order follows the map's key iteration order. A null or empty map yields an empty list,
     * which clears the label and blocks time selection and submit.
     */
    public void setServicesFromMap(Map<String, State> selectedServicesMap) {
        // 服务改变后清空已选择时间
        clearTimeText();
        ArrayList<State> selectedItems = new ArrayList<>();
        if (selectedServicesMap != null && !selectedServicesMap.isEmpty()) {
            for (String key : selectedServicesMap.keySet()) {
                selectedItems.add(selectedServicesMap.get(key));
            }
        }
        setServices(selectedItems);
    }

}
