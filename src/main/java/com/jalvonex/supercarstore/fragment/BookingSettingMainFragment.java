/*
 * Loads booking settings into an editable form and saves them back. initView finds the views,
 * attaches click listeners and calls init. BookingSettingTask then either applies the loaded
 * BookingSetting or fills in defaults. Each setter stores a field and refreshes its label, so
 * services, bookingCycle, startTime/endTime, timeUnit/timeUnitValue and autoClose hold the form
 * state. onClick hands that state to other screens, and save packs it into a new BookingSetting
 * for SaveBookingSettingTask. The public setters and applyServiceOptions let edits made elsewhere
 * flow back into this state.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.task2.BookingSettingTask;
import app.task2.SaveBookingSettingTask;
import app.timepicker.PickerListener;
import app.timepicker.TimeRangeDialog;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BookingSelectServices;
import com.jalvonex.supercarstore.model.BookingService;
import com.jalvonex.supercarstore.model.BookingSetting;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

public class BookingSettingMainFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = BookingSettingMainFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout servicesLayout;
    private TextView servicesText;
    private LinearLayout cycleLayout;
    private TextView cycleText;
    private LinearLayout timeRangeLayout;
    private TextView timeRangeText;
    //报警设置
    private LinearLayout alarmLayout;
    private TextView alarmText;
    //预约到店时间提醒
    private LinearLayout unitLayout;
    private TextView unitText;
    private EditText instructionEdit;
    /**
     * Kept only so save can reuse its bookingSettingId; it stays null until a loaded setting is
     * applied.
     */
    private BookingSetting bookingSetting;
    /**
     * Start and end of the bookable period as "HH:mm:ss" strings; they are set only through
     * setTimeRange and are used to open the picker at the current range.
     */
    private String startTime;
    private String endTime;
    /**
     * setTimeUnit always sets this pair together, either from a loaded setting or from the default
     * (1, 4); save copies each one only when it is non-null.
     */
    public Integer timeUnit;
    public Integer timeUnitValue;
    /**
     * The current service selection. It drives the count and alarm labels, and at least one entry
     * is required before the alarm screen can open and before save sends anything.
     */
    private ArrayList<BookingService> services;
    /**
     * Weekday numbers 1 to 7, with 1 as Monday, as setBookingCycle renders them.
     */
    private ArrayList<Integer> bookingCycle;
    /**
     * Not shown on this form; it is only carried from the loaded setting to the alarm screen and
     * into save.
     */
    private boolean autoClose;

    /**
     * Shows a progress dialog around the request. On failure the server's msg is toasted, or a
     * generic retry text when the response itself is null.
     */
    public void init() {
        //获取可预约服务、预约提醒、预约说明、预约周期，默认显示全部日期
        BookingSettingTask task = new BookingSettingTask(activity, new TaskCallback<ResponseResult<BookingSetting>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... paramVarArgs) {
            }

            @Override
            public void onPostExecute(ResponseResult<BookingSetting> responseResult) {
                dismissProgressDialog();
                boolean success = false;
                String errorMessage = activity.getString(R.string.data_error_plaease_retry);
                if (responseResult != null) {
                    errorMessage = responseResult.msg;
                    if (responseResult.success) {
                        success = true;
                        // A successful response without a bookingSettingId means nothing is saved
                        // yet. The form then starts from defaults: all seven days, 09:00 to 18:00,
                        // and a reminder with value 1 and unit 4; services and instruction stay
                        // empty.
                        if (responseResult.resultObject != null && responseResult.resultObject.bookingSettingId != null) {
                            applySetting(responseResult.resultObject);
                        } else {
                            setBookingCycle(createAllWeekDays());
                            setTimeRange("09:00:00", "18:00:00");
                            setTimeUnit(1, 4);
                        }
                    }
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, errorMessage);
                }
            }
        });
        task.execute();
    }

    /**
     * Routes each part through the same setters the edit screens use, so stored fields and their
     * labels stay in step.
     */
    private void applySetting(BookingSetting bookingSetting) {
        if (bookingSetting != null) {
            this.bookingSetting = bookingSetting;
            setServices(bookingSetting.bookingSettingServices);
            setBookingCycle(bookingSetting.bookingCycle);
            setTimeRange(bookingSetting.startTime, bookingSetting.endTime);
            setTimeUnit(bookingSetting.timeUnitValue, bookingSetting.timeUnit);
            updateAlarmText(bookingSetting.bookingSettingServices);
            this.autoClose = bookingSetting.autoClose;
            instructionEdit.setText(bookingSetting.instruction);
            // Moves the cursor to the end of the loaded text.
            instructionEdit.setSelection(instructionEdit.length());
        }
    }

    @Override
    protected void initView(View view) {
        // activity must be set before init runs, because the task and its callbacks use it. The
        // views must also exist before setListener attaches to them.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        servicesLayout = (LinearLayout) view.findViewById(R.id.ll_services);
        servicesText = (TextView) view.findViewById(R.id.tv_services);
        cycleLayout = (LinearLayout) view.findViewById(R.id.ll_cycle);
        cycleText = (TextView) view.findViewById(R.id.tv_cycle);
        timeRangeLayout = (LinearLayout) view.findViewById(R.id.ll_time_range);
        timeRangeText = (TextView) view.findViewById(R.id.tv_time_range);
        alarmLayout = (LinearLayout) view.findViewById(R.id.ll_alarm);
        alarmText = (TextView) view.findViewById(R.id.tv_alarm);
        unitLayout = (LinearLayout) view.findViewById(R.id.ll_unit);
        unitText = (TextView) view.findViewById(R.id.tv_unit);
        instructionEdit = (EditText) view.findViewById(R.id.et_instruction);
    }

    /**
     * Folds each non-empty alarmNum into a running string with DecimalUtils.add2, then shows the
     * result as a whole number. A null or empty list, or one with no alarmNum values, clears the
     * label.
     */
    public void updateAlarmText(ArrayList<BookingService> services) {
        String alarmNumText = "";
        if (services != null && services.size() > 0) {
            for (BookingService service : services) {
                String alarmNum = service.alarmNum;
                if (!TextUtils.isEmpty(alarmNum)) {
                    alarmNumText = DecimalUtils.add2(alarmNumText, alarmNum);
                }
            }
        }
        if (!TextUtils.isEmpty(alarmNumText)) {
            // The cast drops any fraction, so a total string of "2.9" shows as 2 and "3.0" as 3.
            int alarmNum = (int) Double.parseDouble(alarmNumText);
            alarmText.setText(alarmNum + "");
        } else {
            alarmText.setText("");
        }
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    /**
     * Exactly seven entries show the every-day label whatever values they hold. Otherwise each
     * value 1 to 7 is appended as a Monday-to-Sunday label plus a space, and any other value is
     * skipped, so [1, 3] shows the Monday and Wednesday labels with a trailing space.
     */
    public void setBookingCycle(ArrayList<Integer> bookingCycle) {
        this.bookingCycle = bookingCycle;
        if (bookingCycle != null) {
            if (bookingCycle.size() == 7) {
                cycleText.setText("每天");
            } else {
                StringBuilder selectedDates = new StringBuilder();
                for (Integer day : this.bookingCycle) {
                    if (1 == day) {
                        selectedDates.append("周一 ");
                    } else if (2 == day) {
                        selectedDates.append("周二 ");
                    } else if (3 == day) {
                        selectedDates.append("周三 ");
                    } else if (4 == day) {
                        selectedDates.append("周四 ");
                    } else if (5 == day) {
                        selectedDates.append("周五 ");
                    } else if (6 == day) {
                        selectedDates.append("周六 ");
                    } else if (7 == day) {
                        selectedDates.append("周日 ");
                    }
                }
                cycleText.setText(selectedDates.toString());
            }
        } else {
            cycleText.setText("");
        }
    }

    private void setListener() {
        servicesLayout.setOnClickListener(this);
        cycleLayout.setOnClickListener(this);
        timeRangeLayout.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
    }

    /**
     * Maps each current service's option value to its State for the service-type screen, skipping
     * services with no option. If two services share a value, the later one wins.
     */
    private BookingSelectServices buildSelectServices() {
        BookingSelectServices selectServices = new BookingSelectServices();
        Map<String, State> options = new HashMap<String, State>();
        if (services != null) {
            for (BookingService service : services) {
                State option = service.bookingServiceTypeOption;
                if (option != null) {
                    options.put(option.value, option);
                }
            }
        }
        selectServices.selcetItems = options;
        return selectServices;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_services:
                ActivityNavigator.openSelectServiceType(activity, buildSelectServices(), null);
                break;
            case R.id.ll_cycle:
                // Each branch sends a fresh BookingSetting holding only the fields that screen
                // needs, not the loaded bookingSetting.
                BookingSetting setting1 = new BookingSetting();
                setting1.bookingCycle = this.bookingCycle;
                ActivityNavigator.openBookingCycleList(activity, setting1);
                break;
            case R.id.ll_time_range:
                showTimePicker();
                break;
            case R.id.ll_alarm:
                // Alarm counts belong to services, so this screen is refused until at least one
                // service is chosen.
                if (services != null && services.size() != 0) {
                    BookingSetting setting2 = new BookingSetting();
                    setting2.bookingSettingServices = this.services;
                    setting2.autoClose = this.autoClose;
                    ActivityNavigator.openBookingAlarmNumSetting(activity, setting2);
                } else {
                    ToastUtils.showSampleToast(activity, "请选择可预约服务");
                }
                break;
            case R.id.ll_unit:
                BookingSetting setting3 = new BookingSetting();
                setting3.timeUnit = this.timeUnit;
                setting3.timeUnitValue = this.timeUnitValue;
                ActivityNavigator.openBookingArriveRemind(activity, setting3);
                break;
        }
    }

    /**
     * Shows the count followed by the "项" unit. Null and empty lists both clear the label, but the
     * list is stored either way.
     */
    public void setServices(ArrayList<BookingService> services) {
        this.services = services;
        if (services != null && services.size() > 0) {
            servicesText.setText(this.services.size() + "项");
        } else {
            servicesText.setText("");
        }
    }

    /**
     * Stores the raw strings and shows both through DateUtils.formatTimeOnly, joined by a hyphen.
     */
    private void setTimeRange(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        String timeText = DateUtils.formatTimeOnly(startTime) + "-" + DateUtils.formatTimeOnly(endTime);
        timeRangeText.setText(timeText);
    }

    /**
     * Parameters are value first, then unit, the reverse of the field order;
     * DateUtils.reminderText builds the label from both.
     */
    public void setTimeUnit(Integer timeUnitValue, Integer timeUnit) {
        this.timeUnitValue = timeUnitValue;
        this.timeUnit = timeUnit;
        unitText.setText(DateUtils.reminderText(timeUnitValue, timeUnit));
    }

    /**
     * Opens the dialog at the current range. It closes only on cancel or on a valid pick.
     */
    private void showTimePicker() {
        final TimeRangeDialog dialog = new TimeRangeDialog(activity, this.startTime, this.endTime);
        dialog.setCyclic(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectRangeDate) {
                // Splits the picked text on "-" into start and end, and appends ":00" to each so
                // stored times carry seconds like the defaults.
                String[] selectDates = selectRangeDate.split("-");
                if (isValidTimeRange(selectDates[0], selectDates[1])) {
                    setTimeRange(selectDates[0] + ":00", selectDates[1] + ":00");
                } else {
                    ToastUtils.showSampleToast(activity, "请选择正确的可预约时段");
                    // Returning before dismiss keeps the dialog open so another range can be
                    // picked.
                    return;
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 可预约时段：开始时间须早于结束时间
     */
    private boolean isValidTimeRange(String startTime, String endTime) {
        // Compares hours first and minutes only when the hours match, so equal times are rejected.
        // 09:30 to 09:15 and 09:30 to 09:30 both give false, while 09:30 to 10:00 gives true. An
        // empty start or end also gives false.
        boolean result = false;
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            int startHour = Integer.parseInt(startTime.split(":")[0]);
            int startMinute = Integer.parseInt(startTime.split(":")[1]);
            int endHour = Integer.parseInt(endTime.split(":")[0]);
            int endMinute = Integer.parseInt(endTime.split(":")[1]);
            if (startHour > endHour) {
                result = false;
            } else if (startHour == endHour) {
                if (startMinute >= endMinute) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Saving needs at least one service; otherwise only a toast is shown.
     */
    public void save() {
        if (services != null && services.size() != 0) {
            BookingSetting setting = new BookingSetting();
            if (bookingSetting != null) {
                // Carrying the loaded id lets the request refer to the existing setting; with no
                // loaded setting the id stays unset.
                setting.bookingSettingId = bookingSetting.bookingSettingId;
            }
            //保存可预约服务
            ArrayList<BookingService> services = new ArrayList<>();
            if (this.services != null) {
                for (BookingService service : this.services) {
                    // Writes each option's value into bookingServiceType on the service objects
                    // this fragment already holds, then gathers those same objects into a new
                    // list.
                    service.bookingServiceType = service.bookingServiceTypeOption.value;
                    services.add(service);
                }
            }
            setting.bookingSettingServices = services;
            //预约周期
            setting.bookingCycle = this.bookingCycle;
            //时间段
            setting.startTime = this.startTime;
            setting.endTime = this.endTime;
            //预约到店时间提醒
            if (this.timeUnit != null) {
                setting.timeUnit = this.timeUnit;
            }
            if (this.timeUnitValue != null) {
                setting.timeUnitValue = this.timeUnitValue;
            }
            //预约说明
            setting.instruction = instructionEdit.getText().toString();
            setting.autoClose = this.autoClose;
            SaveBookingSettingTask task1 = new SaveBookingSettingTask(activity, new TaskCallback<ResponseResult<Void>>() {
                            @Override
                            public void onPreExecute() {
                                showProgressDialog();
                            }

                            @Override
                            public void onProgressUpdate(String... paramVarArgs) {
                            }

                            @Override
                            public void onPostExecute(ResponseResult<Void> responseResult) {
                                dismissProgressDialog();
                                boolean success = false;
                                String errorMessage = activity.getString(R.string.data_error_plaease_retry);
                                if (responseResult != null) {
                                    errorMessage = responseResult.msg;
                                    if (responseResult.success) {
                                        success = true;
                                        //刷新预约商家设置列表
                                        EventMessage message = new EventMessage();
                                        message.setAction("refresh_booking_manager_action");
                                        EventBus.getDefault().post(message);

                                        activity.finish();
                                    }
                                }
                                if (!success) {
                                    ToastUtils.showSampleToast(activity, errorMessage);
                                }
                            }
                        }
            );
            task1.setSetting(setting);
            task1.execute();
        } else {
            ToastUtils.showSampleToast(activity, "请选择可预约服务");
        }
    }

    /**
     * Returns 1 through 7 in order, the full set that setBookingCycle shows as every day.
     */
    private ArrayList<Integer> createAllWeekDays() {
        ArrayList<Integer> days = new ArrayList<>();
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);
        days.add(7);
        return days;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_booking_setting;
    }

    /**
     * Rebuilds the service list from a new selection, matching earlier services by option value. A
     * reselected service keeps its alarmNum; a newly selected one starts without one.
     */
    public void applyServiceOptions(Map<String, State> selectServices) {
        Map<String, BookingService> preServies = new HashMap<String, BookingService>();
        if (services != null) {
            for (BookingService service : services) {
                State option = service.bookingServiceTypeOption;
                if (option != null) {
                    preServies.put(option.value, service);
                }
            }
        }
        ArrayList<BookingService> finalServices = new ArrayList<>();
        if (selectServices != null && !selectServices.isEmpty()) {
            // Output order follows the map's key iteration. Only each State's value is matched,
            // not the map keys. A null or empty selection yields an empty list, which clears both
            // the services and alarm labels.
            for (String key : selectServices.keySet()) {
                State service = selectServices.get(key);
                if (preServies.containsKey(service.value)) {
                    BookingService bookingService = new BookingService();
                    bookingService.alarmNum = preServies.get(service.value).alarmNum;
                    bookingService.bookingServiceTypeOption = service;
                    finalServices.add(bookingService);
                } else {
                    BookingService bookingService = new BookingService();
                    bookingService.bookingServiceTypeOption = service;
                    finalServices.add(bookingService);
                }
            }
        }
        setServices(finalServices);
        updateAlarmText(finalServices);
    }
}
