/*
 * Hosts a VinModelQueryFragment and listens on EventBus for the same "action_change_bottom"
 * message that EtopPlateVinCaptureAct handles. Here the margin is passed to showResultContainer
 * instead of setBottomMargin. Registration and fragment placement happen in onCreate, after the
 * layout is set. Unregistration happens in onDestroy, so events stop reaching a destroyed
 * activity.
 */
package com.jalvonex.supercarstore.etop.vin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.BaseFragAct;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import app.vin.VinModelQueryFragment;

import app.util3.NetworkUtils;

public class EtopVinCaptureAct extends BaseFragAct{

    private Activity activity;
    /**
     * Built once in the constructor, so it is the same instance that was placed in the container
     * and that later receives margin changes.
     */
    private VinModelQueryFragment fragment;

    public EtopVinCaptureAct() {
        fragment = new VinModelQueryFragment();
    }

    private void findViews() {

    }

    private void initData() {

    }

    private void setupEvents() {
        EventBus.getDefault().register(this);
        showFragment();
    }

    private void showFragment() {
        Fragment f = createFragment();
        if(f == null){
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
    }
    /**
     * An override returning null leaves the container empty, because showFragment returns before
     * committing.
     */
    protected Fragment createFragment(){
        return fragment;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // R.id.content must exist before setupEvents commits the fragment replacement.
        setContentView(R.layout.layout_fragment);
        super.onCreate(arg0);
        activity = this;
        findViews();
        initData();
        setupEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage message){
        if(message == null){
            return;
        }
        if("action_change_bottom".equals(message.getAction())){
            // The value arrives in dp and goes through NetworkUtils.dp2px first, so the fragment
            // gets a pixel value.
            int margin = (Integer)message.getObject("marginBottom");
            fragment.showResultContainer(NetworkUtils.dp2px(activity,margin));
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
}
