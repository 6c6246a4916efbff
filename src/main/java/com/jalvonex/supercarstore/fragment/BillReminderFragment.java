/*
 * Renders the reminders from a bill query result as a vertical list of inflated rows. Each row
 * shows a title, a dot-formatted reminder date and a day countdown, and opens that reminder's
 * detail screen when tapped. The result and a visibility flag come in through the constructor and
 * are only used in initView, after the host activity is stored and the layouts are found, because
 * row inflation and colour lookups need that activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Reminding;

import java.util.ArrayList;

import app.util3.DateUtils;

/**
 * The lint check is suppressed because this fragment is built through a constructor with arguments
 * instead of an empty one.
 */
@SuppressLint("ValidFragment")
public class BillReminderFragment extends BaseFragment implements OnClickListener {
    private static final String TAG = BillReminderFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout remindersLayout;
    private LinearLayout remindingList;
    private LinearLayout addButton;
    private CarInfo car;
    public ArrayList<Reminding> reminders;

    private BillQueryCarResult billResult;
    private boolean showReminders;

    public BillReminderFragment(BillQueryCarResult billResult, boolean showReminders) {
        this.billResult = billResult;
        this.showReminders = showReminders;
    }

    @Override
    protected int getContentView() {
        return R.layout.reminder_bill;
    }

    private void bindViews(View contentView) {
        remindersLayout = (LinearLayout) contentView.findViewById(R.id.remindings_layout);
        remindingList = (LinearLayout) contentView.findViewById(R.id.reminding_list);
        addButton = (LinearLayout) contentView.findViewById(R.id.add_button);
    }

    /**
     * Inflates one row with no parent, tags it with its list position i, and appends it to
     * remindingList, so rows keep the order of the reminders list.
     */
    private void addReminderView(final int i, final Reminding reminding) {
        View view = LayoutInflater.from(activity).inflate(R.layout.reminder_bill_remind_row, null);
        view.setTag(i);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        TextView remindTimeText = (TextView) view.findViewById(R.id.reminding_time_text);
        TextView periodText = (TextView) view.findViewById(R.id.left_days_text);
        view.findViewById(R.id.sms_reminding_wrapper);
        titleText.setText(reminding.title);
        if (!TextUtils.isEmpty(reminding.remindTime)) {
            remindTimeText.setText(DateUtils.formatDotDateFromDate(reminding.remindTime));
        }
        // The countdown comes from daysUntil: 0 shows "today" in green, a negative value such as
        // -2 shows "expired" in red, and 5 shows "5 days left" in green. An empty remindTime
        // leaves both the date and the countdown at their layout defaults.
        if (!TextUtils.isEmpty(reminding.remindTime)) {
            int period = DateUtils.daysUntil(reminding.remindTime);
            if (period == 0) {
                periodText.setText("今天");
                periodText.setTextColor(activity.getResources().getColor(R.color.font_deep_green));
            } else if (period < 0) {
                periodText.setText("已过期");
                periodText.setTextColor(activity.getResources().getColor(R.color.font_deep_red));
            } else {
                periodText.setText("剩" + period + "天");
                periodText.setTextColor(activity.getResources().getColor(R.color.font_deep_green));
            }
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the reminding captured for this row, so each row opens its own reminder.
                ActivityNavigator.openRemindingDetail(activity, reminding.remindingId);
            }
        });
        remindingList.addView(view);
    }

    private void bindBillResult(BillQueryCarResult result) {
        // The flag only hides or shows the section; rows are still inflated when it is hidden.
        remindersLayout.setVisibility(showReminders ? View.VISIBLE : View.GONE);
        reminders = result.reminding;
        car = result.car;
        // A null or empty list adds no rows. The list layout is not cleared first, so calling this
        // again would append a second set of rows.
        if (reminders != null && reminders.size() > 0) {
            for (int i = 0; i < reminders.size(); i++) {
                addReminderView(i, reminders.get(i));
            }
        }
    }

    private void init() {
        bindBillResult(billResult);
    }

    private void setListener() {
        addButton.setOnClickListener(this);
    }

    @Override
    protected void initView(View contentView) {
        // The activity must be stored before init runs, because addReminderView inflates rows and
        // reads colours through it.
        activity = getActivity();
        bindViews(contentView);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:

                break;
        }
    }
}
