/*
 * Bottom dialog for choosing a start and an end time of day. It seeds a range picker from two H:M
 * strings, or uses 08:00 to 18:00 when either string is missing, and writes the range into the
 * title view as a padded start-end label. Confirm forwards the picker's range text and cancel
 * reports onCancel; both leave the dialog open.
 */
package app.timepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

import app.datepicker.TimePicker;
import app.util3.DecimalUtils;

public class TimeRangeDialog extends BottomDialog implements View.OnClickListener{

    private static final String TAG4 = TimeRangeDialog.class.getSimpleName();
    
    private TextView titleView;
    private View pickerContainer;
    private TextView cancelView;
    private TextView confirmView;

    private TimePicker rangePicker;
    private PickerListener listener;
    private String startTime;
    private String endTime;

    public TimeRangeDialog(Context context, String startTime, String endTime) {
        super(context, R.layout.time_2_time_picker);
        this.startTime = startTime;
        this.endTime = endTime;
        initViews();
        bindListeners();
        // initPicker needs pickerContainer and titleView, so it follows initViews.
        initPicker();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_picked_date_view);
        pickerContainer = findViewById(R.id.wheel_picker_container_view);
        cancelView = (TextView) findViewById(R.id.tv_cancel_view);
        confirmView = (TextView) findViewById(R.id.tv_confirm_view);
    }

    private void initPicker(){
        rangePicker = new TimePicker(pickerContainer, titleView);
        // Both bounds are required: if either one is empty, the other is discarded too and the
        // default range applies.
        if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
            rangePicker.setupWheels(8, 0, 18, 0);
            updateLabel(8, 0, 18, 0);
            return;
        }
        // Each string needs an hour and a minute separated by a colon. For example, 9:30 gives 9
        // and 30, while a string with no colon throws.
        String[] startTimes = startTime.split(":");
        int sth = Integer.parseInt(startTimes[0]);
        int stm = Integer.parseInt(startTimes[1]);
        String[] endTimes = endTime.split(":");
        int eth = Integer.parseInt(endTimes[0]);
        int etm = Integer.parseInt(endTimes[1]);
        rangePicker.setupWheels(sth, stm, eth, etm);
        updateLabel(sth, stm, eth, etm);
    }

    private void bindListeners(){
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }
    
    /**
     * Pads each field to two digits, so (8, 0, 18, 0) shows 08:00-18:00.
     */
    private void updateLabel(int startHour, int startMinute, int endHour, int endMinute){
        StringBuffer sb = new StringBuffer()
                .append(DecimalUtils.padTwoDigits(startHour))
                .append(":")
                .append(DecimalUtils.padTwoDigits(startMinute))
                .append("-")
                .append(DecimalUtils.padTwoDigits(endHour))
                .append(":")
                .append(DecimalUtils.padTwoDigits(endMinute));
        titleView.setText(sb.toString());
    }

    public void setCyclic(boolean cyclic) {
        rangePicker.setEnabled(cyclic);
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
                    // Sends the picker's own range text, not the label built in updateLabel.
                    listener.onPicked(rangePicker.getRangeText());
                }
                break;
            default:
        }
    }
}
