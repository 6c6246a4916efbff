/*
 * Bottom dialog for picking a date plus hour and minute. It seeds the wheel picker from a
 * date-time value or from the current moment, then writes one combined label. The date part of the
 * value may use dashes or slashes, and the time part may be H:M or H:M:S. Because the wheels hold
 * only minutes, any seconds are kept aside and appended to the result on confirm only when
 * withSeconds is true. Neither button closes the dialog.
 */
package app.timepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lljjcoder.style.citypickerview.R;

import java.util.Calendar;

import app.datepicker.DatePicker;
import app.datepicker.DatePickerMode;
import app.util3.DecimalUtils;

public class TimePickerDialog extends BottomDialog implements View.OnClickListener{

    private static final String TAG3 = TimePickerDialog.class.getSimpleName();

    private LinearLayout titleLayout;
    private TextView dateView;
    private TextView timeView;
    private View pickerContainer;
    private TextView cancelView;
    private TextView confirmView;

    private DatePicker picker;
    private PickerListener listener;

    private String initialValue;
    /**
     * Seconds parsed from the initial value; stays 0 when the value has none.
     */
    private int seconds;
    /**
     * When true, confirm appends the stored seconds to the picker's text.
     */
    private boolean withSeconds;

    public TimePickerDialog(Context context, String initialValue) {
        super(context, com.jalvonex.supercarstore.R.layout.datetime_picker);
        this.initialValue = initialValue;
        initViews();
        bindListeners();
        // initPicker runs last because it depends on the views found in initViews.
        initPicker();
    }

    private void initViews(){
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        dateView = (TextView) findViewById(R.id.tv_picked_date_view);
        timeView = (TextView) findViewById(R.id.tv_picked_time_view);
        pickerContainer = findViewById(R.id.wheel_picker_container_view);
        cancelView = (TextView) findViewById(R.id.tv_cancel_view);
        confirmView = (TextView) findViewById(R.id.tv_confirm_view);
    }

    private void initPicker(){
        picker = new DatePicker(pickerContainer
                , DatePickerMode.ALL
                , dateView, timeView);

        // Empty or null input uses the current date and time instead.
        if(!TextUtils.isEmpty(initialValue)) {
            if (initialValue.contains("-")) {
                // The value must have a time part after a space, or reading datetime[1] throws.
                // For example, a time part of 14:30:45 gives hour 14, minute 30 and seconds 45.
                String[] datetime = initialValue.split(" ");
                String datestr = datetime[0];
                String[] dateArr = datestr.split("-");
                int year = Integer.parseInt(dateArr[0]);
                // The month is converted to the zero-based index that the Calendar fallback also
                // produces.
                int month = Integer.parseInt(dateArr[1]) - 1;
                int day = Integer.parseInt(dateArr[2]);
                String timestr = datetime[1];
                String[] timeArr = timestr.split(":");
                int hour = Integer.parseInt(timeArr[0]);
                int minute = Integer.parseInt(timeArr[1]);
                // The seconds part is optional, so both H:M and H:M:S parse.
                if(timeArr.length > 2){
                    seconds = Integer.parseInt(timeArr[2]);
                }
                picker.setupWheels(year, month, day, hour, minute);
                updateLabel(year, month, day, hour, minute);
            } else if (initialValue.contains("/")) {
                String[] datetime = initialValue.split(" ");
                String datestr = datetime[0];
                String[] dateArr = datestr.split("/");
                int year = Integer.parseInt(dateArr[0]);
                int month = Integer.parseInt(dateArr[1]) - 1;
                int day = Integer.parseInt(dateArr[2]);
                String timestr = datetime[1];
                String[] timeArr = timestr.split(":");
                int hour = Integer.parseInt(timeArr[0]);
                int minute = Integer.parseInt(timeArr[1]);
                if(timeArr.length > 2){
                    seconds = Integer.parseInt(timeArr[2]);
                }
                picker.setupWheels(year, month, day, hour, minute);
                updateLabel(year, month, day, hour, minute);
            }
        }else{
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);
            int day = instance.get(Calendar.DAY_OF_MONTH);
            int hour = instance.get(Calendar.HOUR_OF_DAY);
            int min = instance.get(Calendar.MINUTE);
            picker.setupWheels(year, month, day, hour, min);
            updateLabel(year, month, day, hour, min);
        }
    }

    private void bindListeners(){
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * Date and time share dateView, separated by three spaces. For example, (y, 0, 3, 7, 5) shows
     * month 01, day 03 and time 07:05.
     */
    private void updateLabel(int year, int month, int day, int hour, int minute){
        dateView.setText(year + "年" + DecimalUtils.padTwoDigits(month + 1)
                + "月" + DecimalUtils.padTwoDigits(day) + "日" + "   "
                + DecimalUtils.padTwoDigits(hour) + ":" + DecimalUtils.padTwoDigits(minute));
    }

    public void setCyclic(boolean cyclic) {
        picker.setEnabled(cyclic);
    }

    public void setOnPickListener(PickerListener listener){
        this.listener = listener;
    }

    public void setTimeVisible(boolean visible) {
        // Only hides the time label; the confirmed value still comes from the picker.
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel_view:
                if(listener != null){
                    listener.onCancel();
                }
                break;
            case R.id.tv_confirm_view:
                if(listener != null){
                    if(withSeconds){
                        // Seconds are appended without padding, so a stored 5 adds :5 rather than
                        // :05.
                        listener.onPicked(picker.getSelectedDateTime() + ":" + seconds);
                    }else{
                        listener.onPicked(picker.getSelectedDateTime());
                    }
                }
                break;
            default:
        }
    }
}
