/*
 * Pending-confirmation booking detail: a booking detail fragment fills the content and receives
 * the services result (request 14) and the time result (request 10). Request 15 posts a refresh
 * event and closes the screen.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BookingDetailFragment;
import com.jalvonex.supercarstore.model.BookingSelectServices;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Activity描述
 * 预约单详情——待确认
 */
public class BookingDetailDaiQueRenAct extends TitleWithLeftIconFragAct {
    private Activity activity;

    private BookingDetailFragment fragment = new BookingDetailFragment();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A non-OK result leaves the fragment unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 预约项
        if (requestCode == 14) {
            // Expects a BookingSelectServices under "BookingSelectServices"; its selcetItems go to
            // setServicesFromMap, and a missing extra changes nothing.
            BookingSelectServices bookingSelectServices = (BookingSelectServices) data.getSerializableExtra("BookingSelectServices");
            if (bookingSelectServices != null) {
                fragment.setServicesFromMap(bookingSelectServices.selcetItems);
            }
        }
        // 时间
        else if (requestCode == 10) {
            // The "SelectTime" string is passed through as is; a null time is skipped.
            String time = data.getStringExtra("SelectTime");
            if (time != null) {
                fragment.setTime(time);
            }
        }
        else if (requestCode == 15) {
            EventMessage message = new EventMessage();
            message.setAction("booking_refresh_data_action");
            EventBus.getDefault().post(message);
            // Finishes after posting, so subscribers refresh while this screen closes rather than
            // reloading itself.
            activity.finish();


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    private void findViews() {
    }

    private void updateTitle() {
        // Registration happens here during initView and is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void bindListeners() {

    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        eventMessage.getAction();
    }

    @Override
    protected String getPageTitle() {
        return "预约详情";
    }
}
