/*
 * Shows the detail of one reminding record, fetched by the id in the hosting activity's intent,
 * and offers actions on it. initView looks up the views, registers click handling and calls init.
 * init resets every conditional section and then runs QueryRemindingDetailTask. On success the
 * result is stored in the reminding field and passed to bindReminding, which fills the header by
 * state and broadcasts the record on EventBus. It then calls bindCarInfo, bindDateInfo and
 * bindTypeInfo, which fill the car row, the date timeline and the type-specific section. The
 * stored record is what onClick reads when the user opens logs, history, editing or booking.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.reminder.ReminderType;
import permission.LocalStore;
import app.task2.QueryRemindingDetailTask;
import app.util3.DateUtils;
import app.util3.NetworkUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.RemindingDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * One onClick method serves as the listener for every view registered in setListener, and also for
 * the booking bill row, which bindReminding registers only when that row is shown; the method
 * tells the views apart by id.
 */
public class ReminderDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = ReminderDetailFragment.class.getSimpleName();
    /**
     * Captured in initView and used as the context for the task, toasts, inflation, dialogs and
     * navigation, and as the source of the intent extra.
     */
    private Activity activity;

    /**
     * View references filled once by findViews; setListener, resetViews and every bind method
     * dereference them, so findViews must run first.
     */
    private LinearLayout containerLayout;
    private LinearLayout errorLayout;
    private ScrollView scrollView;
    private LinearLayout detailLayout;
    private TextView stateText;
    private TextView timeText;
    private LinearLayout clientLayout;
    private TextView clientNameText;
    private TextView clientPhoneText;
    private ImageView clientLevelIcon;
    private RelativeLayout reachedLayout;
    private TextView carNumberText;
    private TextView carModelText;
    private TextView reachedTimesText;
    private LinearLayout timeInfoLayout;
    private TextView titleText;
    private TextView statusText;
    /**
     * The three numbered sets of label, icon, days and date texts form the left, middle and right
     * points of the date timeline that bindDateInfo fills. In the two-point layout the middle
     * label and date and the outer day texts are hidden, and daysText2 shows the one span between
     * the outer points.
     */
    private TextView dateLabelText1;
    private TextView dateLabelText2;
    private TextView dateLabelText3;
    private RelativeLayout progressLayout;
    private ImageView statusIcon1;
    private ImageView statusIcon2;
    private ImageView statusIcon3;
    private TextView daysText1;
    private TextView daysText2;
    private TextView daysText3;
    private TextView dateText1;
    private TextView dateText2;
    private TextView dateText3;

    /**
     * Section shown only for the BAO_YANG_DAO_QI type; its contact row appears only when the
     * bill's customer has a non-empty name or phone.
     */
    private LinearLayout maintenanceLayout;
    private RelativeLayout maintenanceCustomerLayout;
    private TextView maintenanceCustomerNameText;  // 保养_联系客户
    private TextView maintenanceCustomerPhoneText;
    private TextView lastMileageText;              // 保养_保养上次里程
    private TextView recommendMileageText;         // 保养_建议下次里程

    /**
     * Section shown only for the BAO_XIAN_DAO_QI type, filled from the insurance option
     * descriptions.
     */
    private LinearLayout insuranceLayout;
    private TextView insuranceTypeText;
    private TextView insuranceCompanyText;

    /**
     * Section shown only for the JIAN_CHE_WEN_TI type; checkItemsContainer receives one inflated
     * row per check item from renderCheckItems.
     */
    private LinearLayout inspectionLayout;
    private RelativeLayout inspectionCustomerLayout;
    private TextView inspectionCustomerNameText;
    private TextView inspectionCustomerPhoneText;
    private TextView inspectionIssueText;
    private LinearLayout checkItemsContainer;

    /**
     * Section shown only for the HUI_FANG_TI_XING type; its service row opens the bill detail when
     * clicked.
     */
    private LinearLayout revisitLayout;
    private RelativeLayout revisitCustomerLayout;
    private TextView revisitCustomerNameText;
    private TextView revisitCustomerPhoneText;
    private RelativeLayout serviceLayout;
    private TextView serviceCategoryText;
    /**
     * Looked up by R.id.remark_text from the fragment's root view, whereas renderCheckItems looks
     * up the same id inside each inflated row; shown only for the QI_TA type.
     */
    private TextView otherDetailText;
    /**
     * Shown only when the state value is "2" and the booking has a bookingBillId; its click
     * listener is attached at that point rather than in setListener.
     */
    private LinearLayout bookingBillLayout;
    private TextView bookingBillStateText;
    private LinearLayout annualInspectionLayout;
    /**
     * Hidden while the request runs and shown again only for state value "0", so the operation and
     * book buttons are reachable only for that state.
     */
    private LinearLayout actionLayout;
    private Button operationButton;
    private Button bookButton;

    /**
     * The last record returned by a successful load, assigned before binding so that every click
     * handler reads the same record the screen shows.
     */
    private Reminding reminding;
    /**
     * Kept as a field so the dialog's own button callbacks can dismiss it; each call to
     * showBookingDialog replaces it.
     */
    private MessageDialog confirmDialog;

    /**
     * Each cast must match the element type in reminder_detail_container2; a mismatch throws
     * ClassCastException when the fragment's view is set up.
     */
    private void findViews(View view) {
        containerLayout = (LinearLayout) view.findViewById(R.id.container_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        detailLayout = (LinearLayout) view.findViewById(R.id.detail_layout);
        stateText = (TextView) view.findViewById(R.id.state_text);
        timeText = (TextView) view.findViewById(R.id.time_text);
        clientLayout = (LinearLayout) view.findViewById(R.id.client_layout);
        clientNameText = (TextView) view.findViewById(R.id.client_name_text);
        clientPhoneText = (TextView) view.findViewById(R.id.client_phone_text);
        clientLevelIcon = (ImageView) view.findViewById(R.id.client_level_icon);
        reachedLayout = (RelativeLayout) view.findViewById(R.id.reached_layout);
        carNumberText = (TextView) view.findViewById(R.id.car_number_text);
        carModelText = (TextView) view.findViewById(R.id.car_model_text);
        reachedTimesText = (TextView) view.findViewById(R.id.reached_times_text);
        timeInfoLayout = (LinearLayout) view.findViewById(R.id.time_info_layout);
        titleText = (TextView) view.findViewById(R.id.title_text);
        statusText = (TextView) view.findViewById(R.id.status_text);
        dateLabelText1 = (TextView) view.findViewById(R.id.date_label_text1);
        dateLabelText2 = (TextView) view.findViewById(R.id.date_label_text2);
        dateLabelText3 = (TextView) view.findViewById(R.id.date_label_text3);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        statusIcon1 = (ImageView) view.findViewById(R.id.status_icon1);
        statusIcon2 = (ImageView) view.findViewById(R.id.status_icon2);
        statusIcon3 = (ImageView) view.findViewById(R.id.status_icon3);
        daysText1 = (TextView) view.findViewById(R.id.days_text1);
        daysText2 = (TextView) view.findViewById(R.id.days_text2);
        daysText3 = (TextView) view.findViewById(R.id.days_text3);
        dateText1 = (TextView) view.findViewById(R.id.date_text1);
        dateText2 = (TextView) view.findViewById(R.id.date_text2);
        dateText3 = (TextView) view.findViewById(R.id.date_text3);
        maintenanceLayout = (LinearLayout) view.findViewById(R.id.maintenance_layout);
        maintenanceCustomerLayout = (RelativeLayout) view.findViewById(R.id.maintenance_customer_layout);
        maintenanceCustomerNameText = (TextView) view.findViewById(R.id.maintenance_customer_name_text);
        maintenanceCustomerPhoneText = (TextView) view.findViewById(R.id.maintenance_customer_phone_text);
        lastMileageText = (TextView) view.findViewById(R.id.last_mileage_text);
        recommendMileageText = (TextView) view.findViewById(R.id.recommend_mileage_text);
        insuranceLayout = (LinearLayout) view.findViewById(R.id.insurance_layout);
        insuranceTypeText = (TextView) view.findViewById(R.id.insurance_type_text);
        insuranceCompanyText = (TextView) view.findViewById(R.id.insurance_company_text);
        inspectionLayout = (LinearLayout) view.findViewById(R.id.inspection_layout);
        inspectionCustomerLayout = (RelativeLayout) view.findViewById(R.id.inspection_customer_layout);
        inspectionCustomerNameText = (TextView) view.findViewById(R.id.inspection_customer_name_text);
        inspectionCustomerPhoneText = (TextView) view.findViewById(R.id.inspection_customer_phone_text);
        inspectionIssueText = (TextView) view.findViewById(R.id.inspection_issue_text);
        checkItemsContainer = (LinearLayout) view.findViewById(R.id.check_items_container);
        revisitLayout = (LinearLayout) view.findViewById(R.id.revisit_layout);
        revisitCustomerLayout = (RelativeLayout) view.findViewById(R.id.revisit_customer_layout);
        revisitCustomerNameText = (TextView) view.findViewById(R.id.revisit_customer_name_text);
        revisitCustomerPhoneText = (TextView) view.findViewById(R.id.revisit_customer_phone_text);
        serviceLayout = (RelativeLayout) view.findViewById(R.id.service_layout);
        serviceCategoryText = (TextView) view.findViewById(R.id.service_category_text);
        otherDetailText = (TextView) view.findViewById(R.id.remark_text);
        bookingBillLayout = (LinearLayout) view.findViewById(R.id.booking_bill_layout);
        bookingBillStateText = (TextView) view.findViewById(R.id.booking_bill_state_text);
        annualInspectionLayout = (LinearLayout) view.findViewById(R.id.annual_inspection_layout);
        actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);
        operationButton = (Button) view.findViewById(R.id.operation_button);
        bookButton = (Button) view.findViewById(R.id.book_button);
    }

    @Override
    protected int getContentView() {
        // Layout whose ids findViews and resetViews expect to find.
        return R.layout.reminder_detail_container2;
    }

    /**
     * The order matters: activity must be set before loadDetail reads its intent, and findViews
     * must run before setListener and init, which use the view fields.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * Resets first so that a repeated call clears sections a previous record turned on, then
     * starts a fresh load; the reminding field keeps the old record until the new load succeeds.
     */
    public void init() {
        resetViews();
        loadDetail();
    }

    /**
     * Restores the default look, because the bind methods only turn sections on or hide single
     * timeline views and never restore them. All type sections and the booking bill row are
     * hidden. The three-point timeline is shown with grey, yellow and red icons and with day texts
     * on the outer points only. The book button gets the orange background again. Date, days and
     * label texts are not cleared.
     */
    private void resetViews() {
        maintenanceLayout.setVisibility(View.GONE);
        insuranceLayout.setVisibility(View.GONE);
        inspectionLayout.setVisibility(View.GONE);
        revisitLayout.setVisibility(View.GONE);
        otherDetailText.setVisibility(View.GONE);

        timeInfoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        statusText.setText("");
        dateLabelText1.setVisibility(View.VISIBLE);
        dateLabelText2.setVisibility(View.VISIBLE);
        dateLabelText3.setVisibility(View.VISIBLE);

        statusIcon1.setVisibility(View.VISIBLE);
        statusIcon2.setVisibility(View.VISIBLE);
        statusIcon3.setVisibility(View.VISIBLE);
        statusIcon1.setImageResource(R.drawable.grey_point);
        statusIcon2.setImageResource(R.drawable.yellow_point);
        statusIcon3.setImageResource(R.drawable.red_point);

        daysText1.setVisibility(View.VISIBLE);
        // The middle day text belongs to the two-point layout only, so the default three-point
        // layout hides it.
        daysText2.setVisibility(View.GONE);
        daysText3.setVisibility(View.VISIBLE);

        dateText1.setVisibility(View.VISIBLE);
        dateText2.setVisibility(View.VISIBLE);
        dateText3.setVisibility(View.VISIBLE);

        bookingBillLayout.setVisibility(View.GONE);
        bookingBillStateText.setText("");

        // Undoes the grey background bindReminding may have applied to the previous record.
        bookButton.setBackgroundResource(R.drawable.btn_orange_selector);
        reachedLayout.setVisibility(View.VISIBLE);
    }

    private void loadDetail() {
        RemindingDetailRequest request = new RemindingDetailRequest();
        // getStringExtra returns null when the extra is missing, and the request is then sent with
        // a null id.
        request.remindingId = activity.getIntent().getStringExtra("remindingId");

        QueryRemindingDetailTask queryRemindingDetailTask = new QueryRemindingDetailTask(
            activity, new TaskListener<ResponseResult<Reminding>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            // Hides the content and the action buttons while the request runs, so a stale record
            // is not shown under the progress dialog.
            @Override
            public void onPreExecute() {
                showProgressDialog();
                scrollView.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<Reminding> responseResult) {
                dismissProgressDialog();
                String errData = activity.getString(R.string.net_error);
                boolean success = true;

                if (responseResult == null) {
                    success = false;
                } else {
                    errData = responseResult.msg;
                    if (responseResult.success) {
                        scrollView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        // Stored before binding so onClick works on the record now on screen.
                        reminding = responseResult.resultObject;
                        bindReminding(responseResult.resultObject);
                    } else {
                        success = false;
                    }
                }

                // Both failure paths end here: the content is hidden, the error layout is shown
                // and the message is toasted.
                if (!success) {
                    scrollView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showSampleToast(activity, errData);
                }
            }
        });
        // The request must be set before execute, since the task reads it when it runs.
        queryRemindingDetailTask.setRequest(request);
        queryRemindingDetailTask.execute();
    }

    /**
     * Returns early on null, which leaves the reset defaults in place. The state header and the
     * EventBus broadcast run only when stateOption is present. The car, date and type binders
     * always run afterwards in that order; the date and type binders each choose their branch from
     * typeOption.
     */
    private void bindReminding(final Reminding reminding) {
        if (reminding == null) {
            return;
        }

        if (reminding.stateOption != null) {
            stateText.setText(reminding.stateOption.desc);

            // State value "0": the header shows the date part of remindTime followed by "提醒", and
            // the action buttons appear. The book button is orange only when the car, its client
            // and the clientId are all present; otherwise it is painted grey but stays clickable,
            // and onClick checks the same chain to show the no-client dialog instead of booking.
            if ("0".equals(reminding.stateOption.getValue())) {
                timeText.setText(firstPart(reminding.remindTime) + "提醒");

                actionLayout.setVisibility(View.VISIBLE);
                if (reminding.car != null && reminding.car.client != null && reminding.car.client.clientId != null) {
                    bookButton.setBackgroundResource(R.drawable.btn_orange_selector);
                } else {
                    bookButton.setBackgroundColor(Color.parseColor("#A7A7A7"));
                }
                // The edit button shows only when the ACL set contains "80"; the check is made
                // again on each bind.
                if (LocalStore.getAclSet().contains("80")) {
                    operationButton.setVisibility(View.VISIBLE);
                } else {
                    operationButton.setVisibility(View.GONE);
                }
            } else if ("1".equals(reminding.stateOption.getValue())) {
                timeText.setText(firstPart(reminding.closeTime) + "关闭");
                actionLayout.setVisibility(View.GONE);
            } else if ("2".equals(reminding.stateOption.getValue())) {
                if (reminding.booking != null) {
                    if (reminding.booking.bookingTime != null) {
                        timeText.setText(firstPart(reminding.booking.bookingTime) + "预约");
                    }
                    if (reminding.booking.bookingBillId != null) {
                        bookingBillLayout.setVisibility(View.VISIBLE);
                        bookingBillLayout.setOnClickListener(ReminderDetailFragment.this);
                        if (reminding.booking.bookingBillStateOption != null) {
                            bookingBillStateText.setText(reminding.booking.bookingBillStateOption.desc);
                        }
                    }
                }
                actionLayout.setVisibility(View.GONE);
            } else {
                actionLayout.setVisibility(View.GONE);
            }

            // 广播提醒状态刷新
            EventMessage eventMessage = new EventMessage();
            // Posted on the default EventBus each time a record with a stateOption is bound,
            // reloads included; subscribers match on the action string and read the record under
            // the key "Reminding".
            eventMessage.setAction("reminding_refresh_state");
            eventMessage.putObject("Reminding", reminding);
            EventBus.getDefault().post(eventMessage);
        }

        // The car binder runs first; the date and type binders do not depend on it.
        bindCarInfo(reminding);
        bindDateInfo(reminding);
        bindTypeInfo(reminding);
    }

    /**
     * With no car both the client row and the car row are hidden. Otherwise the client row needs a
     * non-null clientId, and the car row needs a car number or model text.
     */
    private void bindCarInfo(Reminding reminding) {
        if (reminding.car != null) {
            if (reminding.car.client != null && reminding.car.client.clientId != null) {
                clientLayout.setVisibility(View.VISIBLE);
                final Client client = reminding.car.client;
                // The icon shows only for level values "0", "1" and "2", mapped to blue, purple
                // and red diamonds; an empty, missing or other value hides it.
                if (client.clientLevelOption != null && !TextUtils.isEmpty(client.clientLevelOption.value)) {
                    clientLevelIcon.setVisibility(View.VISIBLE);
                    if ("0".equals(client.clientLevelOption.value)) {
                        clientLevelIcon.setImageResource(R.drawable.diamond_blue);
                    } else if ("1".equals(client.clientLevelOption.value)) {
                        clientLevelIcon.setImageResource(R.drawable.diamond_purple);
                    } else if ("2".equals(client.clientLevelOption.value)) {
                        clientLevelIcon.setImageResource(R.drawable.diamond_red);
                    } else {
                        clientLevelIcon.setVisibility(View.GONE);
                    }
                } else {
                    clientLevelIcon.setVisibility(View.GONE);
                }
                clientNameText.setText(client.clientName);
                clientPhoneText.setText(client.clientPhone);
                // Replaced on every bind, and captures this record's client, so the contact dialog
                // gets the name and phone bound here.
                clientPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkUtils.showContactDialog(activity, client.clientName, client.clientPhone);
                    }
                });
            } else {
                clientLayout.setVisibility(View.GONE);
            }

            // 车辆信息
            boolean showReached = false;
            if (!TextUtils.isEmpty(reminding.car.carNumber)) {
                showReached = true;
                carNumberText.setText(reminding.car.carNumber);
            } else {
                carNumberText.setText("");
            }
            if (reminding.car.modelDetail != null) {
                showReached = true;
                carModelText.setText(reminding.car.modelDetail.description);
            } else if (!TextUtils.isEmpty(reminding.car.type)) {
                showReached = true;
                carModelText.setText(reminding.car.type);
            } else {
                carModelText.setText("");
            }

            // 到店次数
            if (showReached) {
                reachedLayout.setVisibility(View.VISIBLE);
                reachedTimesText.setVisibility(View.VISIBLE);
                // Text reads "到店" plus reachedTimes plus "次"; tapping it opens the consumption
                // history through onClick.
                reachedTimesText.setText("到店" + reminding.car.reachedTimes + "次");
            } else {
                reachedLayout.setVisibility(View.GONE);
                reachedTimesText.setVisibility(View.GONE);
            }
        } else {
            clientLayout.setVisibility(View.GONE);
            reachedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the timeline from title, lastComeDay and endTime, choosing the branch by comparing
     * String.valueOf of each ReminderType code with typeOption's value. nextDays comes from
     * DateUtils.daysUntil applied to the date part of endTime. When endTime is empty only the
     * parts set before the check are applied, and the remaining texts keep what they held, since
     * resetViews does not clear them. A null typeOption, or a type with no branch here, hides the
     * timeline.
     */
    private void bindDateInfo(Reminding reminding) {
        titleText.setText(reminding.title);
        // BAO_YANG_DAO_QI: the left point is always the last visit, with lastComeDay converted by
        // dashFromSlash. The other two points depend on the sign of nextDays.
        if (reminding.typeOption != null && String.valueOf(ReminderType.BAO_YANG_DAO_QI.code).equals(reminding.typeOption.getValue())) {
            dateLabelText1.setText("上次保养");
            dateText1.setText(DateUtils.dashFromSlash(reminding.lastComeDay));
            if (!TextUtils.isEmpty(reminding.endTime)) {
                int nextDays = DateUtils.daysUntil(firstPart(reminding.endTime));
                // Positive nextDays: the order is last visit, today, expiry. The left days text
                // counts from the last visit to today and the right one from today to the expiry
                // date; the icons go grey, yellow, red.
                if (nextDays > 0) {
                    // 未到期
                    statusText.setText("");
                    dateLabelText2.setText("今天");
                    dateText2.setText(DateUtils.todayDash());
                    dateLabelText3.setText("到期时间");
                    dateText3.setText(firstPart(reminding.endTime));

                    daysText1.setText(DateUtils.daysBetween(DateUtils.dashFromSlash(reminding.lastComeDay), DateUtils.todayDash()) + "天");
                    daysText3.setText(DateUtils.daysBetween(DateUtils.todayDash(), firstPart(reminding.endTime)) + "天");

                    statusIcon1.setImageResource(R.drawable.grey_point);
                    statusIcon2.setImageResource(R.drawable.yellow_point);
                    statusIcon3.setImageResource(R.drawable.red_point);
                } else if (nextDays < 0) {
                    // 已到期
                    statusText.setText("已到期");
                    dateLabelText2.setText("到期时间");
                    dateText2.setText(firstPart(reminding.endTime));
                    dateLabelText3.setText("今天");
                    dateText3.setText(DateUtils.todayDash());

                    daysText1.setText(DateUtils.daysBetween(DateUtils.dashFromSlash(reminding.lastComeDay), firstPart(reminding.endTime)) + "天");
                    daysText3.setText(DateUtils.daysBetween(firstPart(reminding.endTime), DateUtils.todayDash()) + "天");

                    statusIcon1.setImageResource(R.drawable.grey_point);
                    statusIcon2.setImageResource(R.drawable.red_point);
                    statusIcon3.setImageResource(R.drawable.yellow_point);
                } else if (nextDays == 0) {
                    // 今天到期
                    statusText.setText("");
                    dateLabelText2.setVisibility(View.GONE);
                    dateText2.setVisibility(View.GONE);
                    daysText1.setVisibility(View.GONE);
                    daysText3.setVisibility(View.GONE);
                    statusIcon2.setVisibility(View.GONE);
                    daysText2.setVisibility(View.VISIBLE);
                    dateLabelText3.setText("到期时间(今天)");
                    dateText3.setText(DateUtils.todayDash());
                    daysText2.setText(DateUtils.daysBetween(DateUtils.dashFromSlash(reminding.lastComeDay), DateUtils.todayDash()) + "天");
                    statusIcon1.setImageResource(R.drawable.grey_point);
                    statusIcon3.setImageResource(R.drawable.yellow_point);
                }
            }
        } else if (reminding.typeOption != null && String.valueOf(ReminderType.BAO_XIAN_DAO_QI.code).equals(reminding.typeOption.getValue())) {
            // 保险到期
            dateLabelText2.setVisibility(View.GONE);
            dateText2.setVisibility(View.GONE);
            daysText1.setVisibility(View.GONE);
            daysText3.setVisibility(View.GONE);
            statusIcon2.setVisibility(View.GONE);
            daysText2.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(reminding.endTime)) {
                int nextDays = DateUtils.daysUntil(firstPart(reminding.endTime));
                // Unlike the three-point types, zero counts as not expired here, so expiry due
                // today shows today on the left, expiry on the right and a span from today to the
                // expiry date.
                if (nextDays >= 0) {
                    // 未到期
                    statusText.setText("");
                    dateLabelText1.setText("今天");
                    dateText1.setText(DateUtils.todayDash());
                    dateLabelText3.setText("到期时间");
                    dateText3.setText(firstPart(reminding.endTime));
                    daysText2.setText(DateUtils.daysBetween(DateUtils.todayDash(), firstPart(reminding.endTime)) + "天");
                    statusIcon1.setImageResource(R.drawable.yellow_point);
                    statusIcon3.setImageResource(R.drawable.red_point);
                } else if (nextDays < 0) {
                    // 已到期
                    statusText.setText("已到期");
                    dateLabelText1.setText("到期时间");
                    dateText1.setText(firstPart(reminding.endTime));
                    dateLabelText3.setText("今天");
                    dateText3.setText(DateUtils.todayDash());
                    daysText2.setText(DateUtils.daysBetween(firstPart(reminding.endTime), DateUtils.todayDash()) + "天");
                    statusIcon1.setImageResource(R.drawable.red_point);
                    statusIcon3.setImageResource(R.drawable.yellow_point);
                }
            }
        } else if (reminding.typeOption != null && String.valueOf(ReminderType.NIAN_SHEN_DAO_QI.code).equals(reminding.typeOption.getValue())) {
            // 年审到期
            dateLabelText2.setVisibility(View.GONE);
            dateText2.setVisibility(View.GONE);
            daysText1.setVisibility(View.GONE);
            daysText3.setVisibility(View.GONE);
            statusIcon2.setVisibility(View.GONE);
            daysText2.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(reminding.endTime)) {
                int nextDays = DateUtils.daysUntil(firstPart(reminding.endTime));
                if (nextDays >= 0) {
                    // 未到期
                    statusText.setText("");
                    dateLabelText1.setText("今天");
                    dateText1.setText(DateUtils.todayDash());
                    dateLabelText3.setText("年审到期时间");
                    dateText3.setText(firstPart(reminding.endTime));
                    daysText2.setText(DateUtils.daysBetween(DateUtils.todayDash(), firstPart(reminding.endTime)) + "天");
                    statusIcon1.setImageResource(R.drawable.yellow_point);
                    statusIcon3.setImageResource(R.drawable.red_point);
                } else if (nextDays < 0) {
                    // 已到期
                    statusText.setText("已到期");
                    dateLabelText1.setText("年审到期时间");
                    dateText1.setText(firstPart(reminding.endTime));
                    dateLabelText3.setText("今天");
                    dateText3.setText(DateUtils.todayDash());
                    daysText2.setText(DateUtils.daysBetween(firstPart(reminding.endTime), DateUtils.todayDash()) + "天");
                    statusIcon1.setImageResource(R.drawable.red_point);
                    statusIcon3.setImageResource(R.drawable.yellow_point);
                }
            }
        } else if (reminding.typeOption != null && String.valueOf(ReminderType.JIAN_CHE_WEN_TI.code).equals(reminding.typeOption.getValue())) {
            // 检车问题
            dateLabelText1.setText("上次离店时间");
            dateText1.setText(DateUtils.dashFromSlash(reminding.lastComeDay));
            if (!TextUtils.isEmpty(reminding.endTime)) {
                int nextDays = DateUtils.daysUntil(firstPart(reminding.endTime));
                if (nextDays > 0) {
                    // 未到期
                    statusText.setText("");
                    dateLabelText2.setText("今天");
                    dateText2.setText(DateUtils.todayDash());
                    dateLabelText3.setText("到期时间");
                    dateText3.setText(firstPart(reminding.endTime));

                    daysText1.setText(DateUtils.daysBetween(DateUtils.dashFromSlash(reminding.lastComeDay), DateUtils.todayDash()) + "天");
                    daysText3.setText(DateUtils.daysBetween(DateUtils.todayDash(), firstPart(reminding.endTime)) + "天");

                    statusIcon1.setImageResource(R.drawable.grey_point);
                    statusIcon2.setImageResource(R.drawable.yellow_point);
                    statusIcon3.setImageResource(R.drawable.red_point);
                } else if (nextDays < 0) {
                    // 已到期
                    statusText.setText("已到期");
                    dateLabelText2.setText("到期时间");
                    dateText2.setText(firstPart(reminding.endTime));
                    dateLabelText3.setText("今天");
                    dateText3.setText(DateUtils.todayDash());

                    daysText1.setText(DateUtils.daysBetween(DateUtils.dashFromSlash(reminding.lastComeDay), firstPart(reminding.endTime)) + "天");
                    daysText3.setText(DateUtils.daysBetween(firstPart(reminding.endTime), DateUtils.todayDash()) + "天");

                    statusIcon1.setImageResource(R.drawable.grey_point);
                    statusIcon2.setImageResource(R.drawable.red_point);
                    statusIcon3.setImageResource(R.drawable.yellow_point);
                } else if (nextDays == 0) {
                    // 今天到期
                    statusText.setText("");
                    dateLabelText2.setVisibility(View.GONE);
                    dateText2.setVisibility(View.GONE);
                    daysText1.setVisibility(View.GONE);
                    daysText3.setVisibility(View.GONE);
                    statusIcon2.setVisibility(View.GONE);
                    daysText2.setVisibility(View.VISIBLE);
                    dateLabelText3.setText("到期时间(今天)");
                    dateText3.setText(DateUtils.todayDash());
                    daysText2.setText(DateUtils.daysBetween(DateUtils.dashFromSlash(reminding.lastComeDay), DateUtils.todayDash()) + "天");
                    statusIcon1.setImageResource(R.drawable.grey_point);
                    statusIcon3.setImageResource(R.drawable.yellow_point);
                }
            }
        } else if (reminding.typeOption != null && String.valueOf(ReminderType.HUI_FANG_TI_XING.code).equals(reminding.typeOption.getValue())) {
            dateLabelText2.setVisibility(View.GONE);
            dateText2.setVisibility(View.GONE);
            daysText1.setVisibility(View.GONE);
            daysText3.setVisibility(View.GONE);
            statusIcon2.setVisibility(View.GONE);
            daysText2.setVisibility(View.VISIBLE);
            dateLabelText1.setText("上次离店时间");
            dateText1.setText(DateUtils.dashFromSlash(reminding.lastComeDay));
            dateLabelText3.setText("今天");
            dateText3.setText(DateUtils.todayDash());
            daysText2.setText(DateUtils.daysBetween(DateUtils.dashFromSlash(reminding.lastComeDay), DateUtils.todayDash()) + "天");
            statusIcon1.setImageResource(R.drawable.grey_point);
            statusIcon3.setImageResource(R.drawable.yellow_point);
        } else {
            // Also reached for the QI_TA type and when typeOption is null, so those records show
            // no timeline.
            timeInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns on at most one type section, matching typeOption against the same codes as
     * bindDateInfo. resetViews has already hidden the sections, so only the matching one ends up
     * visible. When typeOption is null, nothing is shown.
     */
    private void bindTypeInfo(final Reminding reminding) {
        if (reminding.typeOption != null && String.valueOf(ReminderType.BAO_YANG_DAO_QI.code).equals(reminding.typeOption.getValue())) {
            // 保养到期
            maintenanceLayout.setVisibility(View.VISIBLE);
            maintenanceCustomerLayout.setVisibility(View.GONE);
            // hasContact becomes true if either the customer name or the phone is non-empty, and
            // the contact row is shown only then; a field that is empty is not written.
            boolean hasContact = false;
            if (reminding.bill != null && reminding.bill.customer != null) {
                if (!TextUtils.isEmpty(reminding.bill.customer.customerName)) {
                    hasContact = true;
                    maintenanceCustomerNameText.setText(reminding.bill.customer.customerName);
                }
                if (!TextUtils.isEmpty(reminding.bill.customer.customerPhone)) {
                    hasContact = true;
                    maintenanceCustomerPhoneText.setText(reminding.bill.customer.customerPhone);
                }
                if (hasContact) {
                    maintenanceCustomerLayout.setVisibility(View.VISIBLE);
                }
            }
            // Each mileage text is written only when non-empty, so an empty value leaves the text
            // view as it was.
            if (!TextUtils.isEmpty(reminding.lastMileage)) {
                lastMileageText.setText(reminding.lastMileage + "");
            }
            if (!TextUtils.isEmpty(reminding.recommendBaoYangMileage)) {
                recommendMileageText.setText(reminding.recommendBaoYangMileage + "");
            }
        } else if (reminding.typeOption != null && String.valueOf(ReminderType.BAO_XIAN_DAO_QI.code).equals(reminding.typeOption.getValue())) {
            // 保险到期
            insuranceLayout.setVisibility(View.VISIBLE);
            // Type and company are filled only from options that are present; a missing insurance
            // record leaves both texts untouched.
            if (reminding.insurance != null) {
                if (reminding.insurance.insuranceTypeOption != null) {
                    insuranceTypeText.setText(reminding.insurance.insuranceTypeOption.desc);
                }
                if (reminding.insurance.insuranceCompanyOption != null) {
                    insuranceCompanyText.setText(reminding.insurance.insuranceCompanyOption.desc);
                }
            }
        } else if (reminding.typeOption != null && String.valueOf(ReminderType.JIAN_CHE_WEN_TI.code).equals(reminding.typeOption.getValue())) {
            // 检车问题
            inspectionLayout.setVisibility(View.VISIBLE);
            inspectionCustomerLayout.setVisibility(View.GONE);
            boolean hasContact = false;
            if (reminding.bill != null && reminding.bill.customer != null) {
                if (!TextUtils.isEmpty(reminding.bill.customer.customerName)) {
                    hasContact = true;
                    inspectionCustomerNameText.setText(reminding.bill.customer.customerName);
                }
                if (!TextUtils.isEmpty(reminding.bill.customer.customerPhone)) {
                    hasContact = true;
                    inspectionCustomerPhoneText.setText(reminding.bill.customer.customerPhone);
                }
                if (hasContact) {
                    inspectionCustomerLayout.setVisibility(View.VISIBLE);
                }
            }
            // A non-empty list puts its size in the heading and renders one row per item. Example:
            // three items give "检车问题（3）" and rows numbered 1 to 3. A null or empty list shows the
            // bare heading and removes any rows left from an earlier bind.
            if (reminding.detectionJsonResult != null && reminding.detectionJsonResult.size() > 0) {
                inspectionIssueText.setText("检车问题（" + reminding.detectionJsonResult.size() + "）");
                renderCheckItems(reminding.detectionJsonResult);
            } else {
                inspectionIssueText.setText("检车问题");
                checkItemsContainer.removeAllViews();
            }
        } else if (reminding.typeOption != null && String.valueOf(ReminderType.HUI_FANG_TI_XING.code).equals(reminding.typeOption.getValue())) {
            revisitLayout.setVisibility(View.VISIBLE);
            revisitCustomerLayout.setVisibility(View.GONE);
            boolean hasContact = false;
            // The service row is bound only when a bill exists. Its click builds a
            // BillDetailResult carrying just the billId and opens the reception record detail when
            // the ACL set contains "224"; otherwise it toasts "无权限".
            if (reminding.bill != null) {
                if (reminding.bill.customer != null) {
                    if (!TextUtils.isEmpty(reminding.bill.customer.customerName)) {
                        hasContact = true;
                        revisitCustomerNameText.setText(reminding.bill.customer.customerName);
                    }
                    if (!TextUtils.isEmpty(reminding.bill.customer.customerPhone)) {
                        hasContact = true;
                        revisitCustomerPhoneText.setText(reminding.bill.customer.customerPhone);
                    }
                    if (hasContact) {
                        revisitCustomerLayout.setVisibility(View.VISIBLE);
                    }
                }

                serviceCategoryText.setText(reminding.bill.serviceFirstCategoryNames);
                serviceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BillDetailResult billDetailResult = new BillDetailResult();
                        billDetailResult.billId = reminding.bill.billId;
                        if (LocalStore.getAclSet().contains("224")) {
                            ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetailResult, false);
                        } else {
                            ToastUtils.showSampleToast(activity, "无权限");
                        }
                    }
                });
            }
        } else if (reminding.typeOption != null && String.valueOf(ReminderType.QI_TA.code).equals(reminding.typeOption.getValue())) {
            // For QI_TA, the free-text detail is shown in the remark view, which resetViews hides
            // for every other type.
            otherDetailText.setVisibility(View.VISIBLE);
            otherDetailText.setText(reminding.detail);
        } else if (reminding.typeOption != null && String.valueOf(ReminderType.NIAN_SHEN_DAO_QI.code).equals(reminding.typeOption.getValue())) {
            // For NIAN_SHEN_DAO_QI this only hides the annual inspection layout; no other section
            // is shown.
            annualInspectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container first, so binding again replaces the rows instead of adding to them.
     * Rows are inflated without a parent, so the container's default layout params apply when each
     * row is added. Titles are numbered from 1, e.g. the first item shows "1." followed by its
     * name. Remark and image grid views are hidden when there is nothing to show.
     */
    private void renderCheckItems(List<CarCheckItem> carCheckItems) {
        checkItemsContainer.removeAllViews();
        for (int i = 0; i < carCheckItems.size(); i++) {
            View checkItemView = LayoutInflater.from(activity).inflate(R.layout.car_check_item6, null);
            final CarCheckItem carCheckItem = carCheckItems.get(i);
            TextView itemTitleText = (TextView) checkItemView.findViewById(R.id.item_title_text);
            LinearLayout remarkLayout = (LinearLayout) checkItemView.findViewById(R.id.remark_layout);
            TextView remarkText = (TextView) checkItemView.findViewById(R.id.remark_text);
            MyGridView imageGrid = (MyGridView) checkItemView.findViewById(R.id.image_grid);

            itemTitleText.setText((i + 1) + "." + carCheckItem.itemName);

            if (!TextUtils.isEmpty(carCheckItem.remark)) {
                remarkLayout.setVisibility(View.VISIBLE);
                remarkText.setText(carCheckItem.remark);
            } else {
                remarkLayout.setVisibility(View.GONE);
                remarkText.setText("");
            }

            if (carCheckItem.images != null && carCheckItem.images.size() > 0) {
                imageGrid.setVisibility(View.VISIBLE);
                showImageGrid(imageGrid, carCheckItem.images);
            } else {
                imageGrid.setVisibility(View.GONE);
            }

            checkItemsContainer.addView(checkItemView);
        }
    }

    /**
     * Each cell shows the uploading placeholder before loadUrl fetches the image. A tap opens the
     * large-image viewer with the whole list and the tapped position, captured as final for the
     * listener.
     */
    private void showImageGrid(MyGridView imageGrid, final ArrayList<String> imageList) {
        ViewHolderAdapter<String> remoteImageAdapter = new ViewHolderAdapter<String>(activity, imageList, R.layout.car_check_image_item) {
            @Override
            public void convert(ViewHolder holder, final String image, final int position) {
                FrameLayout remoteImageLayout = (FrameLayout) holder.findView(R.id.remote_image_layout);
                RemoteImageView remoteImageView = (RemoteImageView) holder.findView(R.id.remote_image_view);
                remoteImageView.showResource(R.drawable.default_icon_uploading);
                remoteImageView.loadUrl(image);
                remoteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openMultiBigImage(activity, imageList, position);
                    }
                });
            }
        };
        imageGrid.setAdapter(remoteImageAdapter);
    }

    /**
     * The booking bill row is missing here on purpose; bindReminding registers it only when that
     * row is shown.
     */
    private void setListener() {
        detailLayout.setOnClickListener(this);
        reachedTimesText.setOnClickListener(this);
        maintenanceCustomerPhoneText.setOnClickListener(this);
        inspectionCustomerPhoneText.setOnClickListener(this);
        revisitCustomerPhoneText.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch reads the reminding field set by the last successful load.
        switch (v.getId()) {
            case R.id.detail_layout:
                // Opens the log list for the loaded record's id.
                ActivityNavigator.openRemindingLogList(activity, reminding.remindingId);
                break;
            case R.id.reached_times_text:
                // Opens the consumption history using the car number and the car id.
                ActivityNavigator.openCarConsumptionHistory(activity, reminding.car.carNumber, reminding.car.carId);
                break;
            case R.id.booking_bill_layout:
                if (reminding != null && reminding.booking != null) {
                    // Opens the booking detail by bookingBillId; both callbacks are empty, so
                    // nothing on this screen changes afterwards.
                    ActivityNavigator.requestBookingDetail(activity, reminding.booking.bookingBillId, new ActivityNavigator.RequestCallback2() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail() {

                        }
                    }, false);
                }
                break;
            case R.id.maintenance_customer_phone_text:
                // The phone is read back from the text view, so it is whatever the last bind wrote
                // there; the name is passed as an empty string.
                NetworkUtils.showContactDialog(activity, "", maintenanceCustomerPhoneText.getText().toString());
                break;
            case R.id.inspection_customer_phone_text:
                NetworkUtils.showContactDialog(activity, "", inspectionCustomerPhoneText.getText().toString());
                break;
            case R.id.revisit_customer_phone_text:
                NetworkUtils.showContactDialog(activity, "", revisitCustomerPhoneText.getText().toString());
                break;
            case R.id.operation_button:
                // Passes the whole loaded record to the edit screen.
                ActivityNavigator.openRemindingEdit(activity, reminding);
                break;
            case R.id.book_button:
                // Uses the same car, client and clientId test that set the button colour. When it
                // passes, the car and client fields plus the remindingId are copied into a new
                // CarItem for the booking editor.
                if (reminding.car != null && reminding.car.client != null && reminding.car.client.clientId != null) {
                    CarItem carItem = new CarItem();
                    carItem.carId = reminding.car.carId;
                    carItem.carNumber = reminding.car.carNumber;
                    carItem.modelDetail = reminding.car.modelDetail;
                    carItem.type = reminding.car.type;
                    carItem.clientId = reminding.car.client.clientId;
                    carItem.clientName = reminding.car.client.clientName;
                    carItem.clientPhone = reminding.car.client.clientPhone;
                    carItem.clientLevelOption = reminding.car.client.clientLevelOption;
                    carItem.isBindWechatOpenId = reminding.car.client.isBindWechatOpenId;
                    carItem.remindingId = reminding.remindingId;
                    ActivityNavigator.openBookingEditFromCar(activity, carItem);
                } else {
                    // Without a linked client the tap only explains why booking is not possible.
                    showBookingDialog();
                }
                break;
        }
    }

    /**
     * Keeps the text before the first space, e.g. "x y" gives "x". A value with no space is
     * returned whole, and a null or empty value gives "".
     */
    private String firstPart(String time) {
        return TextUtils.isEmpty(time) ? "" : time.split(" ")[0];
    }

    /**
     * Builds a new information dialog on each call. Both callbacks only dismiss it and the cancel
     * button is hidden, so the user can only acknowledge. The message says no client is linked
     * yet, so booking is impossible.
     */
    public void showBookingDialog() {
        confirmDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setFinishOnBack(true);
        confirmDialog.setCancelVisible(false);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage("尚未关联客户，无法预约");
        confirmDialog.setConfirmText("确定");
        confirmDialog.show();
    }
}
