/*
 * Bottom dialog for picking a year, month and day. Construction looks up the views and wires
 * cancel and confirm. It then seeds the wheel picker from an initial value in dash- or
 * slash-separated form, or from the current day when no value is given, and writes the matching
 * label. Confirm passes the picker's selected text to the listener and cancel reports onCancel;
 * neither button dismisses the dialog.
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
import app.util3.DateUtils;
import app.util3.DecimalUtils;

public class DatePickerDialog extends BottomDialog implements View.OnClickListener{

    private static final String TAG2 = DatePickerDialog.class.getSimpleName();

    private LinearLayout titleLayout;
    private TextView dateView;
    private TextView timeView;
    private View pickerContainer;
    private TextView cancelView;
    private TextView confirmView;
    private DatePicker picker;

    private PickerListener listener;
    private String initialValue;

    public DatePickerDialog(Context context, String initialValue) {
        // The content layout comes from the app's own resources, while the view ids below resolve
        // through the differently imported R class.
        super(context, com.jalvonex.supercarstore.R.layout.date_picker);
        this.initialValue = initialValue;
        initViews();
        bindListeners();
        // initPicker runs last because it needs the views that initViews found.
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
                , DatePickerMode.YEAR_MONTH_DAY
                , dateView, timeView);

        // An empty or null value falls through to today's date.
        if(!TextUtils.isEmpty(initialValue)){
            // A value with neither separator leaves the wheels and the label unset. Missing parts
            // throw during construction, and so do non-numeric parts.
            if(initialValue.contains("-")){
                // Only the text before the first space is read, so any trailing time is ignored.
                String[] datetime = initialValue.split(" ");
                String datestr = datetime[0];
                String[] dateArr = datestr.split("-");
                int year = Integer.parseInt(dateArr[0]);
                // The month is shifted to a zero-based index, the same form the Calendar fallback
                // produces; for example, a month field of 05 becomes 4.
                int month = Integer.parseInt(dateArr[1]) - 1;
                int day = Integer.parseInt(dateArr[2]);
                // Hour and minute are passed as zero because this mode picks only a date.
                picker.setupWheels(year, month, day, 0, 0);
                updateLabel(year, month, day);
            }else if(initialValue.contains("/")){
                String[] datetime = initialValue.split(" ");
                String datestr = datetime[0];
                String[] dateArr = datestr.split("/");
                int year = Integer.parseInt(dateArr[0]);
                int month = Integer.parseInt(dateArr[1]) - 1;
                int day = Integer.parseInt(dateArr[2]);
                picker.setupWheels(year, month, day, 0, 0);
                updateLabel(year, month, day);
            }
        }else {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);
            int day = instance.get(Calendar.DAY_OF_MONTH);
            picker.setupWheels(year, month, day, 0, 0);
            updateLabel(year, month, day);
        }
    }

    private void bindListeners(){
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * Expects a zero-based month and converts it back to 1-12 for both the weekday lookup and the
     * label. For example, (y, 4, 7) looks up y-05-07 and labels it with 05 and 07, followed by the
     * weekday.
     */
    private void updateLabel(int year, int month, int day){
        String week = DateUtils.weekdayOf(year + "-" + DecimalUtils.padTwoDigits(month + 1) + "-" + DecimalUtils.padTwoDigits(day));
        dateView.setText(year + "年" + DecimalUtils.padTwoDigits(month + 1)
                + "月" + DecimalUtils.padTwoDigits(day) + "日" + "，" +  week);
    }

    public void setCyclic(boolean cyclic) {
        picker.setEnabled(cyclic);
    }

    public void setDateOnly(boolean dateOnly) {
        // Hides the time label entirely when only a date is wanted.
        timeView.setVisibility(dateOnly ? View.GONE : View.VISIBLE);
    }

    public void setOnPickListener(PickerListener listener){
        this.listener = listener;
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
                    // The dialog stays open after either button, so closing it is up to the caller
                    // or the listener.
                    listener.onPicked(picker.getSelectedDateTime());
                }
                break;
            default:
        }
    }
}
