/*
 * Draws one calendar day cell: the day number, a selected background, a today background, a marker
 * icon and a count badge. refreshContent applies the selection look, then the today look, and then
 * either the booking marks from Utils.loadMarkData or the reminding marks from
 * Utils.loadMarkData2, before running the superclass refresh last. The mode flag chooses between
 * the two mark sources and is fixed at construction. Both sources are maps whose string keys are
 * compared with CalendarDate.toString(). copy builds a new cell in the same mode, so every cell
 * copied from one prototype renders the same kind of marks.
 */
package com.jalvonex.supercarstore.newcalendar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.BookingSchedule;
import com.jalvonex.supercarstore.model.RemindingSchedule;
import com.jalvonex.supercarstore.newcalendar.component.State;
import com.jalvonex.supercarstore.newcalendar.interf.IDayRenderer;
import com.jalvonex.supercarstore.newcalendar.model.CalendarDate;
import com.jalvonex.supercarstore.newcalendar.view.DayView;

import java.util.Map;

import app.util3.DateUtils;

public class CustomDayView extends DayView {
    public static final String TAG = CustomDayView.class.getSimpleName();

    /**
     * Built once when the view is created. renderToday compares each cell's date against it
     * through CalendarDate.equals.
     */
    private final CalendarDate today = new CalendarDate();
    private TextView dateTv;
    private ImageView marker;
    private TextView tv_confirm_number;
    private LinearLayout ll_root;
    private View todayBackground;
    private View selectedBackground;
    private boolean isUpdate;
    private boolean isBookingOrReminding;//true为预约，false为提醒

    public CustomDayView(Context context, int layoutResource,boolean isBookingOrReminding) {
        super(context, layoutResource,isBookingOrReminding);
        // Kept here as well as passed to the superclass, because refreshContent and copy both read
        // it.
        this.isBookingOrReminding = isBookingOrReminding;
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        dateTv = (TextView) findViewById(R.id.nim_tv_date);
        marker = (ImageView) findViewById(R.id.day_marker);
        selectedBackground = findViewById(R.id.nim_selected_background);
        todayBackground = findViewById(R.id.nim_today_background);
        tv_confirm_number = (TextView) findViewById(R.id.tv_confirm_number);
    }

    @Override
    public void refreshContent() {
        renderSelect(day.getState());
        renderToday(day.getDate());
        if (isBookingOrReminding){
            renderMarker(day.getDate(),day.getState());
        }else {
            renderMarker2(day.getDate(),day.getState());
        }
        super.refreshContent();
    }

    /**
     * Picks the text colour by state: white over the visible selected background, light grey for
     * days of the adjacent months, and dark for all other days. Both non-selected cases hide the
     * selected background.
     */
    private void renderSelect(State state) {
        if (state == State.SELECT) {
            selectedBackground.setVisibility(View.VISIBLE);
            dateTv.setTextColor(Color.WHITE);
        } else {
            if (state==State.NEXT_MONTH || state==State.PAST_MONTH) {
                selectedBackground.setVisibility(View.GONE);
                dateTv.setTextColor(Color.parseColor("#d5d5d5"));
            }else {
                selectedBackground.setVisibility(View.GONE);
                dateTv.setTextColor(Color.parseColor("#111111"));
            }
        }
    }

    /**
     * 绘制今天
     * @param date
     */
    public void renderToday(CalendarDate date) {
        // A null date leaves the text and the today background as the previous render left them.
        if (date != null) {
            if (date.equals(today)) {
                dateTv.setText(date.day + "");
                todayBackground.setVisibility(View.VISIBLE);
            } else {
                dateTv.setText(date.day + "");
                todayBackground.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public IDayRenderer copy() {
        // context and layoutResource come from DayView, so the copy inflates the same layout and
        // keeps this cell's mode.
        return new CustomDayView(context, layoutResource,isBookingOrReminding);
    }

    private void renderMarker(CalendarDate date,State state) {
        // Both views start hidden. A null or empty map, or a date with no matching key, therefore
        // shows neither.
        marker.setVisibility(View.INVISIBLE);
        tv_confirm_number.setVisibility(View.INVISIBLE);
        // Utils.loadMarkData is called once for the null check, again for the size, and again for
        // the loop.
        if (Utils.loadMarkData()!=null && Utils.loadMarkData().size()>0){
            for(Map.Entry<String, BookingSchedule> entry : Utils.loadMarkData().entrySet()) {
                BookingSchedule bookingSchedule = entry.getValue();
                String dateKey = entry.getKey();
                if (bookingSchedule!=null){
                    // Keys must equal date.toString() exactly. The first matching entry decides
                    // the cell, and the return ends the loop.
                    if (dateKey.equals(date.toString())){
                        if (bookingSchedule.hasFinishedNum){
                            marker.setVisibility(View.VISIBLE);
                            if (state == State.SELECT) {
                                marker.setEnabled(false);
                            } else {
                                marker.setEnabled(true);
                            }
                        }else {
                            marker.setVisibility(View.INVISIBLE);
                        }
                        // A badge appears only when confirmedNum is non-empty and parses above
                        // zero. For example, "3" shows 3, while "0" hides the badge and clears its
                        // text.
                        if (!TextUtils.isEmpty(bookingSchedule.confirmedNum) && Integer.valueOf(bookingSchedule.confirmedNum)>0){
                            tv_confirm_number.setVisibility(View.VISIBLE);
                            tv_confirm_number.setText(bookingSchedule.confirmedNum);
                        }else {
                            tv_confirm_number.setVisibility(View.INVISIBLE);
                            tv_confirm_number.setText("");
                        }
                        return;
                    }else {
                        // A non-matching entry hides both views again, which repeats the hiding
                        // done at the start.
                        marker.setVisibility(View.INVISIBLE);
                        tv_confirm_number.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void renderMarker2(CalendarDate date,State state) {
        DateUtils.todayDash();
        // Reminding mode touches only the count badge. The marker icon keeps whatever visibility
        // it already has.
        tv_confirm_number.setVisibility(View.INVISIBLE);
        if (Utils.loadMarkData2()!=null && Utils.loadMarkData2().size()>0){
            for(Map.Entry<String, RemindingSchedule> entry : Utils.loadMarkData2().entrySet()) {
                RemindingSchedule remindingSchedule = entry.getValue();
                String dateKey = entry.getKey();
                if (remindingSchedule!=null){
                    if (dateKey.equals(date.toString())){
                        // Same rule as the booking count: "2" shows 2, and an empty or "0"
                        // remindingNum hides and clears the badge.
                        if (!TextUtils.isEmpty(remindingSchedule.remindingNum) && Integer.valueOf(remindingSchedule.remindingNum)>0){
                            tv_confirm_number.setVisibility(View.VISIBLE);
                            tv_confirm_number.setText(remindingSchedule.remindingNum);
                        }else {
                            tv_confirm_number.setVisibility(View.INVISIBLE);
                            tv_confirm_number.setText("");
                        }
                        return;
                    }else {
                        tv_confirm_number.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    public void updateSelectState(boolean isUpdate){
        this.isUpdate = isUpdate;
    }
}
