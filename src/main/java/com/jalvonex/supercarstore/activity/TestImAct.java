/*
 * A title-bar screen that hosts a ChatTabFragment titled "IM". It registers with the default
 * EventBus in onCreate and unregisters in onDestroy, so onEventMainThread can receive EventMessage
 * posts in between. The view setup steps and the event handler carry no behaviour beyond reading
 * the message's action.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ChatTabFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class TestImAct extends TitleWithLeftIconFragAct {
    private ChatTabFragment imFragment;
    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        // A new ChatTabFragment is created on every call, so imFragment always points to the most
        // recently returned one.
        imFragment = new ChatTabFragment();
        return imFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so delivery stops once the activity is
        // destroyed.
        EventBus.getDefault().register(this.activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this.activity);
    }

    @Override
    protected String getDefaultTitle() {
        return "IM";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        this.activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    private void findViews() {
    }

    private void bindListeners() {
    }

    private void updateTitle() {
        setupIm();
    }

    private void setupIm() {
    }

    /**
     * EventBus 事件处理
     *
     * @param eventMessage
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        // Null messages are dropped before the action is read.
        if (eventMessage == null) {
            return;
        }
        String action = eventMessage.getAction();
    }
}
