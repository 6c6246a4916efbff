/*
 * Reads a CarInfo from the hosting activity's intent and, when it has a non-empty carId, fetches
 * that car's reminders with a task. It builds one inflated row per reminder inside a LinearLayout
 * in a ScrollView. While loading, only the loading view is visible; afterwards the fragment shows
 * either the list or the empty view. Each row shows a title, a formatted date and a day countdown,
 * and it opens that reminder's detail when tapped.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.RemindingDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import app.task2.RemindingDetailTask;
import app.util3.DateUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class RemindingFragment extends BaseProgressFragment {
    private static final String TAG = RemindingFragment.class.getSimpleName();
    private LinearLayout listContainer;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private ScrollView scrollView;
    private Activity activity;

    @Override
    protected int getContentView() {
        return R.layout.layout_reminding_list;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    private void findViews(View rootView) {
        loadingView = (LinearLayout) rootView.findViewById(R.id.ll_room_loading);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty_content);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_vip_card);
        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_list_container);
    }

    private void setListener() {
    }

    public void init() {
        Intent intent = activity.getIntent();
        CarInfo carInfo = (CarInfo) intent.getSerializableExtra("carInfo");
        // With no carInfo extra or an empty carId, no task runs and all three views keep their
        // layout visibility.
        if (carInfo != null && !TextUtils.isEmpty(carInfo.carId)) {
            loadReminders(carInfo.carId);
        }
    }

    private void loadReminders(String carId) {
        RemindingDetailTask task = new RemindingDetailTask(activity,
                new TaskCallback<ResponseResult<List<RemindingDetail>>>() {

                    @Override
                    public void onPreExecute() {
                        // Hides both content views so that a reload does not show an old list
                        // under the spinner.
                        loadingView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPostExecute(ResponseResult<List<RemindingDetail>> result) {
                        loadingView.setVisibility(View.GONE);
                        boolean isSuccess = false;
                        String errMsg = activity.getString(R.string.app_get_data_error);
                        if (result != null) {
                            // The server message replaces the default even on success; it is only
                            // shown when the call fails.
                            errMsg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                List<RemindingDetail> queryResult = result.resultObject;
                                // A null or empty list counts as success: the empty view appears
                                // and no toast is shown.
                                if (queryResult != null && queryResult.size() > 0) {
                                    scrollView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    // Clears the rows from an earlier load before adding new ones,
                                    // so running init again does not duplicate entries.
                                    listContainer.removeAllViews();
                                    for (RemindingDetail detail : queryResult) {
                                        addReminderView(detail);
                                    }
                                } else {
                                    scrollView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (!isSuccess) {
                            // On failure the scroll view stays hidden from onPreExecute, and the
                            // empty view appears together with the toast.
                            emptyView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                });
        task.execute(carId);
    }

    private void addReminderView(final RemindingDetail reminder) {
        // Inflating with a null parent means the row's root layout parameters from XML are not
        // resolved against listContainer.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.lv_istem_reminding, null);
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
        TextView dateView = (TextView) itemView.findViewById(R.id.tv_time);
        TextView countDownView = (TextView) itemView.findViewById(R.id.tv_count_down_text);
        View shadowView = itemView.findViewById(R.id.view_shadow);
        titleView.setText(reminder.title);
        // When remindTime is empty, both the date and the countdown keep whatever text the row
        // layout holds.
        if (!TextUtils.isEmpty(reminder.remindTime)) {
            dateView.setText(DateUtils.formatDotDateFromDate(reminder.remindTime));
        }
        if (!TextUtils.isEmpty(reminder.remindTime)) {
            // The day count picks the label and colour. For example, 0 gives 今天 in deep grey, -3
            // gives 已过期 in red, and 5 gives 剩5天 in deep grey.
            int days = DateUtils.daysUntil(reminder.remindTime);
            if (days == 0) {
                countDownView.setText("今天");
                countDownView.setTextColor(activity.getResources().getColor(R.color.deep_grey));
            } else if (days < 0) {
                countDownView.setText("已过期");
                countDownView.setTextColor(activity.getResources().getColor(R.color.end_light_red));
            } else {
                countDownView.setText("剩" + days + "天");
                countDownView.setTextColor(activity.getResources().getColor(R.color.deep_grey));
            }
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // reminder is captured per row, so each row opens its own remindingId.
                ActivityNavigator.openRemindingDetail(activity, reminder.remindingId);
            }
        });
        listContainer.addView(itemView);
    }
}
