/*
 * Hosts a VinScanFragment and adjusts its bottom margin when asked over EventBus. onCreate sets
 * the layout, then setupEvents registers this activity and places the fragment into R.id.content.
 * onDestroy unregisters it. An "action_change_bottom" message carries an Integer "marginBottom",
 * which goes through NetworkUtils.dp2px before reaching setBottomMargin.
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

import app.vin.VinScanFragment;

import app.util3.NetworkUtils;

public class EtopPlateVinCaptureAct extends BaseFragAct{

    private Activity activity;
    /**
     * Created in the constructor, so the event handler can reach it even before the fragment is
     * attached.
     */
    private VinScanFragment fragment;

    public EtopPlateVinCaptureAct() {
        fragment = new VinScanFragment();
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
     * Subclasses may override this; returning null makes showFragment skip the transaction and
     * leave the container empty.
     */
    protected Fragment createFragment(){
        return fragment;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Must run before setupEvents, because showFragment replaces into R.id.content, which this
        // layout supplies.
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
            // Unboxes the stored Integer; the parent group posts 0 here, giving a zero margin.
            int margin = (Integer)message.getObject("marginBottom");
            fragment.setBottomMargin(NetworkUtils.dp2px(activity,margin));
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
