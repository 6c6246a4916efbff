/*
 * Create-or-edit booking screen. A booking fragment fills the content, receives selected services
 * (request 14) and a time (request 10) from results, and submits when Save is tapped. The title is
 * the new-booking title unless a BookingDetail extra is passed, in which case it switches to the
 * edit title. EventBus registration runs in initView and is undone in onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BookingFragment;
import com.jalvonex.supercarstore.model.BookingDetail;
import com.jalvonex.supercarstore.model.BookingSelectServices;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Activity描述
 * 编辑预约
 */
public class BookingEditAct extends TitleWithLeftIconFragAct {
    private Activity activity;

    private BookingFragment fragment = new BookingFragment();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A non-OK result changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 预约项
        if (requestCode == 14) {
            // Uses the same extras as the pending-confirmation screen: "BookingSelectServices"
            // with its selcetItems here and "SelectTime" below; a missing value is skipped.
            BookingSelectServices bookingSelectServices = (BookingSelectServices) data.getSerializableExtra("BookingSelectServices");
            if (bookingSelectServices != null) {
                fragment.setSelectedServices(bookingSelectServices.selcetItems);
            }
        }
        // 时间
        else if (requestCode == 10) {
            String time = data.getStringExtra("SelectTime");
            if (time != null) {
                fragment.setTime(time);
            }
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
        EventBus.getDefault().register(this);

        addSaveButton();

        // A BookingDetail extra marks edit mode. E.g. launched with one, the title becomes
        // "编辑预约单"; launched without, getPageTitle's "新建预约单" stays.
        BookingDetail serializableExtra = (BookingDetail)activity.getIntent().getSerializableExtra("BookingDetail");
        if(serializableExtra != null){
            setTitleText("编辑预约单");
        }
    }

    private void bindListeners() {

    }

    @Override
    protected String getPageTitle() {
        return "新建预约单";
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

    private void addSaveButton() {
        LinearLayout TitleSlotView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.widget_tv_7_text, null);
        // The listener sits on the whole inflated layout, not on the text view, so a tap anywhere
        // in the slot submits.
        TitleSlotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.submitBooking();
                }
            }
        });
        TextView textView = (TextView) TitleSlotView.findViewById(R.id.edit_text);
        textView.setText("保存");
        setSlotView(TitleSlotView, 0, true);
    }
}
