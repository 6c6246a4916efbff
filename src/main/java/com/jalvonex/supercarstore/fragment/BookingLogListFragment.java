/*
 * Shows a booking's state and its log timeline from a BookingDetail passed as a serializable
 * intent extra. initView binds the views, then init recolours the header and step views for the
 * state value and hands the log list to a ViewHolderAdapter on the ListView. Nothing is fetched.
 * With no extra, or a null state or null logs, the matching part keeps the layout's defaults.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.BookingDetail;
import com.jalvonex.supercarstore.model.BookingLog;
import com.jalvonex.supercarstore.model.State;

import java.util.ArrayList;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.util3.DateUtils;

public class BookingLogListFragment extends BaseProgressFragment {

    private static final String TAG = BookingLogListFragment.class.getSimpleName();

    /**
     * Set in initView before findViews. init and applyBookingState use it for the intent and for
     * colour resources.
     */
    private Activity activity;
    private TextView statusLabel;
    private TextView dateLabel;
    private ImageView waitingIcon;
    private ImageView completedIcon;
    private LinearLayout stepLayout1;
    private TextView stepTitle1;
    private TextView stepTitle2;
    private ImageView stepIcon1;
    private ImageView stepIcon2;
    private LinearLayout stepLayout2;
    private TextView stepText1;
    private TextView stepText2;
    private ListView logListView;
    private LinearLayout headerLayout;

    /**
     * Builds a new adapter on each call, replacing any earlier one. The logs list is captured so
     * convert can tell which row is last.
     */
    private void showLogs(final ArrayList<BookingLog> logs){
        ViewHolderAdapter<BookingLog> adapter = new ViewHolderAdapter<BookingLog>(this.activity,logs,R.layout.booking_detail_3_aty_log_list_item) {
            @Override
            public void convert(ViewHolder holder, BookingLog entity, int position) {
                TextView date = (TextView) holder.findView(R.id.tv_date);
                TextView time = (TextView) holder.findView(R.id.tv_time);
                TextView content = (TextView) holder.findView(R.id.tv_content);
                TextView title = (TextView) holder.findView(R.id.tv_log_title);
                TextView remark = (TextView) holder.findView(R.id.tv_remark);
                LinearLayout top = (LinearLayout) holder.findView(R.id.ll_top);
                LinearLayout bottom = (LinearLayout) holder.findView(R.id.ll_bottom);
                // The top part shows only on the first row and the bottom part only on the last.
                // With a single log, row 0 shows both.
                if (position == 0) {
                    top.setVisibility(View.VISIBLE);
                } else {
                    top.setVisibility(View.GONE);
                }
                if (position == logs.size() - 1) {
                    bottom.setVisibility(View.VISIBLE);
                } else {
                    bottom.setVisibility(View.GONE);
                }
                // The formatted creation time is split at spaces. The first token goes to the date
                // label and the second to the time label. For "A B", date shows A and time shows
                // B. A single token sets only the date, and any tokens after the second are
                // ignored.
                String[] dates = DateUtils.formatDotMinuteFromMinute(entity.dateCreated).split(" ");
                if (dates != null) {
                    if (dates.length > 1) {
                        date.setText(dates[0]);
                        time.setText(dates[1]);
                    } else if(dates.length == 1){
                        date.setText(dates[0]);
                    }
                }
                // The log content is set for every row, whatever the date split produced.
                content.setText(entity.content);
            }
        };
        this.logListView.setAdapter(adapter);
    }

    private void findViews(View parent) {
        this.headerLayout = (LinearLayout) parent.findViewById(R.id.ll_header);
        statusLabel = (TextView) parent.findViewById(R.id.tv_status);
        dateLabel = (TextView) parent.findViewById(R.id.tv_booking_date);
        waitingIcon = (ImageView) parent.findViewById(R.id.iv_wating);
        completedIcon = (ImageView) parent.findViewById(R.id.iv_completed);
        stepLayout1 = (LinearLayout) parent.findViewById(R.id.ll_step1);
        stepTitle1 = (TextView) parent.findViewById(R.id.tv_step_1);
        stepTitle2 = (TextView) parent.findViewById(R.id.tv_step_2);
        stepIcon1 = (ImageView) parent.findViewById(R.id.iv_circle_1);
        stepIcon2 = (ImageView) parent.findViewById(R.id.iv_circle_2);
        stepLayout2 = (LinearLayout) parent.findViewById(R.id.ll_step2);
        stepText1 = (TextView) parent.findViewById(R.id.tv_step1);
        stepText2 = (TextView) parent.findViewById(R.id.tv_step2);
        logListView = (ListView) parent.findViewById(R.id.listView);
    }

    private void setListener() {
    }

    /**
     * The states build on each other. "0" highlights the date and status labels. "1" also swaps
     * the waiting icon for the completed icon and highlights both step titles. "2" additionally
     * swaps step icon 1 for step icon 2 and highlights both step texts. Any other value changes
     * nothing.
     */
    private void applyBookingState(State bookingState) {
        if ("0".equals(bookingState.getValue())) {
            this.dateLabel.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
            this.statusLabel.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
        } else if ("1".equals(bookingState.getValue())) {
            this.dateLabel.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
            this.statusLabel.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
            this.completedIcon.setVisibility(View.VISIBLE);
            this.waitingIcon.setVisibility(View.GONE);
            this.stepTitle2.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
            this.stepTitle1.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
        } else if ("2".equals(bookingState.getValue())) {
            this.dateLabel.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
            this.statusLabel.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
            this.completedIcon.setVisibility(View.VISIBLE);
            this.waitingIcon.setVisibility(View.GONE);
            this.stepTitle2.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
            this.stepTitle1.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
            this.stepIcon2.setVisibility(View.VISIBLE);
            this.stepIcon1.setVisibility(View.GONE);
            this.stepText2.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
            this.stepText1.setTextColor(this.activity.getResources().getColor(R.color.booking_detail_aty_highlight));
        }
    }

    /**
     * The cast throws ClassCastException if the extra holds another type. A missing extra gives
     * null and skips all rendering.
     */
    private void init() {
        BookingDetail bookingDetail = (BookingDetail) this.activity.getIntent().getSerializableExtra("BookingDetail");
        if (bookingDetail != null) {
            // The state and the logs are handled independently, so a detail with logs but no state
            // still fills the list.
            if (bookingDetail.bookingBillStateOption != null) {
                this.applyBookingState(bookingDetail.bookingBillStateOption);
            }
            if (bookingDetail.logs != null) {
                this.showLogs(bookingDetail.logs);
            }
        }
    }

    /**
     * findViews must come before init, because init writes into the bound views.
     */
    @Override
    protected void initView(View root) {
        this.activity = getActivity();
        this.findViews(root);
        this.setListener();
        this.init();
    }

    @Override
    protected int getContentView() {
        return R.layout.booking_detail_3_aty;
    }
}
