/*
 * Shows a RemindingFragment for the car passed in the launching intent under carInfo, titles the
 * screen with its car number and adds a title-bar button that opens the reminder-creation screen
 * for that car. When a reminding_refresh_data event arrives, the list is reloaded and a
 * refresh_car_detail event is posted for other subscribers.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RemindingFragment;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class ReceptionDetailRemindingListAct extends TitleWithLeftIconFragAct {
    private Activity activity;

    /**
     * Assigned only in getContentFragment; the event handler calls init on it, so it must exist
     * before a refresh event is handled.
     */
    private RemindingFragment remindingFragment;

    private void findViews() {
    }

    private void bindListeners() {
    }

    /**
     * Inflates a title-bar layout, relabels its text view and puts it in title slot 0; carInfo is
     * captured as final so every click opens the add screen for this same car.
     */
    private void addCreateReminderButton(final CarInfo carInfo) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout addRemindingLayout = (LinearLayout) inflater.inflate(R.layout.even_title_add_text, null);
        TextView addRemindingBtn = (TextView) addRemindingLayout.findViewById(R.id.tv);
        addRemindingBtn.setText("创建提醒");
        addRemindingBtn.setVisibility(View.VISIBLE);

        addRemindingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openRemindingAdd(activity, carInfo);
            }
        });

        setSlotView(addRemindingLayout, 0, true);
    }

    private void updateTitle() {
        Intent intent = activity.getIntent();
        // Without a carInfo extra the title stays the empty string from getPageTitle and no create
        // button is added.
        CarInfo carInfo = (CarInfo) intent.getSerializableExtra("carInfo");
        if (carInfo != null) {
            setTitleText(carInfo.carNumber);
            addCreateReminderButton(carInfo);
        }
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    @Override
    protected Fragment getContentFragment() {
        remindingFragment = new RemindingFragment();
        return remindingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (null == event) {
            return;
        }

        String action = event.getAction();

        if ("reminding_refresh_data".equals(action)) {
            // Reloads the list first, then tells other subscribers; this handler does not react to
            // refresh_car_detail, so the post does not come back into this branch.
            remindingFragment.init();
            // notify the receiver to update the information
            EventMessage eventMessage = new EventMessage();
            eventMessage.setAction("refresh_car_detail");
            EventBus.getDefault().post(eventMessage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }
}
