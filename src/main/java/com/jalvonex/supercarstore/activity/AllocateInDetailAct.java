/*
 * Hosts an AllocateBillDetailFragment for the allocation-inbound detail page, which supplies all
 * of its content. The activity registers with EventBus in initView and unregisters in onDestroy,
 * receiving EventMessage posts on the main thread while it is alive.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.AllocateBillDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 调拨入库详情，页面Activity
 */
public class AllocateInDetailAct extends TitleWithLeftIconFragAct{
	private static final String TAG =AddOtherInventoryInAct.class.getSimpleName();
	
	private static String title = "调拨入库详情";
	
	private Activity activity;
	
	private AllocateBillDetailFragment fragment = new AllocateBillDetailFragment();
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		
        findViews();
        bindListeners();
        // findViews and bindListeners have empty bodies, so updateTitle's registration is the only
        // effect of this sequence.
        updateTitle();
	}
	
    private void findViews() {
    }
    
    private void bindListeners() {
    }
    
	/**
     * 注册EventBus事件
     */
    private void updateTitle() {
        // Despite its name, this only registers the subscriber; it must stay paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
    }
    
    /**
     * @param eventMessage 事件消息
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        // The null check guards the getAction call below.
        if (eventMessage == null) return;
    	String action = eventMessage.getAction();
    }
}
