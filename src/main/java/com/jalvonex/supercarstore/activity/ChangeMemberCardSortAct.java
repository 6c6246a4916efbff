/*
 * Hosts MemberCardSortChangeFragment for changing a member card's sort, with a save button that
 * calls the fragment's submit. The chosen sort arrives as an EventBus message, not an activity
 * result: the activity registers in onCreate, unregisters in onDestroy, and onEventMainThread
 * passes the MemberCardSortDetail from a "select_member_card_sort_action" event to the fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.MemberCardSortChangeFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class ChangeMemberCardSortAct extends TitleWithLeftIconFragAct {
    private static String title = "变更卡种";
    /**
     * Created with the activity, so events that arrive before the view is set up can still reach
     * it.
     */
    private MemberCardSortChangeFragment fragment = new MemberCardSortChangeFragment();
    private Activity activity;

    /**
     * 添加保存按钮
     */
    private void addSaveButton() {
        LinearLayout addBillButton = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.even_title_add_text, null);
        TextView buttonText = (TextView) addBillButton.findViewById(R.id.title_text_button_text);
        addBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap calls submit directly on the fragment.
                fragment.submit();
            }
        });
        buttonText.setText("保存");
        setSlotView(addBillButton, 0, true);
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before the selection screen posts its event, or the chosen sort
        // would be missed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        // Only this action is handled; an event whose "MemberCardSortDetail" object is null leaves
        // the current sort in place.
        if ("select_member_card_sort_action".equals(event.getAction())) {
            MemberCardSortDetail sort = (MemberCardSortDetail) event
                    .getObject("MemberCardSortDetail");
            if (sort != null) {
                fragment.setCardSort(sort);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        // The save button is added after the base view setup and placed in title slot 0.
        addSaveButton();
    }

}
