/*
 * Booking detail page: shows a handled-booking detail fragment and, for bookings in state "1" that
 * the user may edit, an Edit button in the title bar. Result 15 posts a refresh event, hides the
 * Edit button and reloads the detail; result 16 only reloads. The activity is registered with
 * EventBus between onCreate and onDestroy.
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
import com.jalvonex.supercarstore.fragment.HandledBookingDetailFragment;
import com.jalvonex.supercarstore.model.BookingDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.State;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

/**
 * 预约单详情主页
 */
public class BookingDetailAct extends TitleWithLeftIconFragAct {

    private Activity activity;

    /**
     * Null unless the Edit button was added; onActivityResult checks it before hiding the button.
     */
    private LinearLayout editButtonLayout;

    private static String title = "预约详情";

    /**
     * Assigned only in getContentFragment, so it stays null until the content fragment is
     * requested; the Edit button and onActivityResult use the instance returned last.
     */
    private HandledBookingDetailFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A non-OK result changes nothing, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 15) {
            EventMessage message = new EventMessage();
            message.setAction("booking_refresh_data_action");
            // Any EventBus subscriber for "booking_refresh_data_action" receives this after a
            // request-15 result.
            EventBus.getDefault().post(message);
            //此时如果编辑按钮显示，则进入不可编辑逻辑
            if (editButtonLayout != null) {
                editButtonLayout.setVisibility(View.GONE);
            }
            //再加载新的预约单数据
            fragment.reloadDetail();
        }
        else if (requestCode == 16) {
            fragment.reloadDetail();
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
        // canEdit defaults to true when the extra is absent, so callers must pass false to rule
        // out editing.
        boolean canEdit = activity.getIntent().getBooleanExtra("canEdit", true);
        if (canEdit) {
            BookingDetail bookingDetail = (BookingDetail) activity.getIntent().getSerializableExtra("BookingDetail");
            if (bookingDetail != null) {
                State bookingBillStateOption = bookingDetail.bookingBillStateOption;
                if (bookingBillStateOption != null) {
                    // The button needs canEdit true, a BookingDetail extra, a non-null state
                    // option with value "1" and ACL entry "176"; e.g. a state value of "2" or a
                    // missing BookingDetail leaves the title bar without Edit.
                    if ("1".equals(bookingBillStateOption.value)) {
                        // 有编辑权限
                        if (LocalStore.getAclSet().contains("176")) {
                            addEditButton();
                        }
                    }
                }
            }

        }
    }

    private void bindListeners() {

    }

    @Override
    protected Fragment getContentFragment() {
        fragment = new HandledBookingDetailFragment();
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        eventMessage.getAction();
    }


    /**
     * 添加编辑按钮
     */
    private void addEditButton() {
        // The tap calls openEditor on the fragment field as read at click time, so the field only
        // has to be set by then.
        editButtonLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.widget_tv_7_text, null);
        TextView editText = (TextView) editButtonLayout.findViewById(R.id.edit_text);
        editText.setText("编辑");
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.openEditor();
            }
        });
        setSlotView(editButtonLayout, 0, true);
    }


}
