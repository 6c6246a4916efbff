/*
 * Hosts a CustomerReturnDetailFragment for a customer return bill and stays subscribed to EventBus
 * messages while alive. onCreate sends title-bar clicks to goBack and registers with the default
 * EventBus. onDestroy unregisters, and the two calls must stay paired so a destroyed activity is
 * not left registered as a subscriber.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.CustomerReturnDetailFragment;
import com.jalvonex.supercarstore.model.CustomerReturnDetail;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class CustomerReturnBillDetailAct extends TitleWithLeftIconFragAct {

	public interface CustomerReturnDetailCallback {
		void onDetailReceived(CustomerReturnDetail detail);
	}

	private Activity activity;

	/**
	 * The fragment gets its callback through the constructor. This callback ignores the detail it
	 * receives, so nothing in the activity reacts when the fragment delivers it.
	 */
	private CustomerReturnDetailFragment detailFragment = new CustomerReturnDetailFragment(new CustomerReturnDetailCallback() {
		@Override
		public void onDetailReceived(CustomerReturnDetail detail) {
		}
	});

	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title-bar clicks go through goBack, the same method the base class uses for back
		// navigation.
		setTitleBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// Registration happens after super.onCreate; a second register without an unregister in
		// between would be rejected by EventBus.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage event) {
		// Null events are ignored.
		if (event == null)
			return;
		event.getAction();
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void bindListeners() {
	}

	private void findViews() {
	}

	private void updateTitle() {
	}

	@Override
	protected boolean shouldInterceptBack() {
		return false;
	}

	@Override
	protected String getDefaultTitle() {
		return "顾客退货详情";
	}

}
