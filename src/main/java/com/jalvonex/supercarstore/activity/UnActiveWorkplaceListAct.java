/*
 * Lists work stations that are not in use, through a WorkStationFragment created with
 * newInstance(false). It registers on the default EventBus in onCreate and unregisters in
 * onDestroy. A "refresh_work_place_list" event makes the fragment run init again.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.WorkStationFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 未启用工位
 */

public class UnActiveWorkplaceListAct extends TitleWithLeftIconFragAct{
    /**
     * Built once per activity instance. The refresh event calls init on this same object.
     */
    private WorkStationFragment listFragment = WorkStationFragment.newInstance(false);
    private static String titleText = "未启用工位";
    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return titleText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this.activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
    }

    /**
     * EventBus 事件处理
     *
     * @param eventMessage
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        String action = eventMessage.getAction();

        // Other actions are ignored. Only this action makes the list run its init again.
        if ("refresh_work_place_list".equals(action)){
            listFragment.init();
        }
    }
}
