/*
 * Hosts the chain-control dashboard in a ChainCompanyFragment and adds a 各店目标 title-bar action
 * that opens the per-store sales target list. It listens on the default EventBus between onCreate
 * and onDestroy. When a request_chain_control_sale_target_list message arrives, it re-runs the
 * fragment's init so the dashboard picks up targets changed on other screens.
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
import com.jalvonex.supercarstore.fragment.ChainCompanyFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 连锁管控
 */
public class ChainControlMainBoardAct extends TitleWithLeftIconFragAct {
	private String title = "连锁管控";
	private ChainCompanyFragment fragment = new ChainCompanyFragment();
	private Activity activity;

	/**
	 * Inflates the right-text action bar layout, sets its label, attaches the click handler, then
	 * puts it in slot 0.
	 */
	private void addTargetButton() {
		LinearLayout mLinearLayout_Save = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.top_action_bar_with_right_text, null);
		TextView tvActionSave = (TextView) mLinearLayout_Save
				.findViewById(R.id.tvActionText);
		tvActionSave.setText("各店目标");
		mLinearLayout_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the activity field because inside the anonymous listener this refers to the
				// listener, not the activity.
				ActivityNavigator.openChainControlSetSaleTargetList(activity);
			}
		});
		setSlotView(mLinearLayout_Save, 0, true);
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
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onEventMainThread(EventMessage message){
		// Null messages and any other action are ignored.
		if(message==null){
			return;
		}
		String action=message.getAction();
		if("request_chain_control_sale_target_list".equals(action)){//刷新连锁管控目标信息
			fragment.init();
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity=this;
		addTargetButton();
	}
}
