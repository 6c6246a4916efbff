/*
 * Bottom dialog for picking an hour and minute. It builds the wheel picker in hour-and-minute mode
 * and seeds it from an H:M initial value or from the current time, then shows that time as a
 * zero-padded label. Both branches hand the wheels today's date, so only the time varies. Cancel
 * and confirm go to the listener without closing the dialog.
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

public class HourMinuteDialog extends BottomDialog implements View.OnClickListener{

    private static final String TAG5 = HourMinuteDialog.class.getSimpleName();
    
    private LinearLayout titleLayout;
    private TextView timeView;
    private TextView timeSubView;
    private View pickerContainer;
    private TextView cancelView;
    private TextView confirmView;

    private DatePicker picker;
    private PickerListener listener;
    private String initialValue;

    public HourMinuteDialog(Context context, String initialValue) {
        super(context, com.jalvonex.supercarstore.R.layout.time_picker);
        this.initialValue = initialValue;
        initViews();
        bindListeners();
        // initPicker must come after initViews, since it uses pickerContainer and timeView.
        initPicker();
    }

    private void initViews(){
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        timeView = (TextView) findViewById(R.id.tv_picked_date_view);
        timeSubView = (TextView) findViewById(R.id.tv_picked_time_view);
        pickerContainer = findViewById(R.id.wheel_picker_container_view);
        cancelView = (TextView) findViewById(R.id.tv_cancel_view);
        confirmView = (TextView) findViewById(R.id.tv_confirm_view);
    }

    private void initPicker(){
        picker = new DatePicker(pickerContainer
                , DatePickerMode.HOURS_MINS
                , timeView, timeSubView);

        if(!TextUtils.isEmpty(initialValue)){
            // Today's date fills the year, month and day the picker needs; only the time comes
            // from the value.
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);
            int day = instance.get(Calendar.DAY_OF_MONTH);
            // The value is split on colons, so 08:05 gives hour 8 and minute 5. A third part such
            // as seconds is ignored, and a value without a colon throws.
            String[] timeArr = initialValue.split(":");
            int hour = Integer.parseInt(timeArr[0]);
            int minute = Integer.parseInt(timeArr[1]);
            picker.setupWheels(year, month, day, hour, minute);
            updateLabel(hour, minute);
        }else {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);
            int day = instance.get(Calendar.DAY_OF_MONTH);
            // HOUR_OF_DAY counts 0-23, matching the 24-hour form of a parsed value.
            int hour = instance.get(Calendar.HOUR_OF_DAY);
            int minute = instance.get(Calendar.MINUTE);
            picker.setupWheels(year, month, day, hour, minute);
            updateLabel(hour, minute);
        }
    }

    private void bindListeners(){
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * Pads both fields to two digits, so (9, 5) shows 09:05; timeSubView is not touched here.
     */
    private void updateLabel(int hour, int minute){
        String time = DecimalUtils.padTwoDigits(hour) + ":" + DecimalUtils.padTwoDigits(minute);
        timeView.setText(time);
    }

    public void setCyclic(boolean cyclic) {
        picker.setEnabled(cyclic);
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
                    // Passes on the picker's text as it is, and leaves the dialog open.
                    listener.onPicked(picker.getSelectedDateTime());
                }
                break;
            default:
        }
    }
}
