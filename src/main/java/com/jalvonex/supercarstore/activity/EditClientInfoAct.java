/*
 * Wraps a ClientEditFragment and feeds it from two sources: the save tap on a title-bar slot and
 * selection messages posted on the EventBus. The activity registers with the default bus in
 * onCreate and unregisters in onDestroy, so onEventMainThread receives messages only between those
 * two calls. Each message is dispatched by its action string to one fragment setter, and any other
 * action is ignored. The title switches to the add-mode text only when the intent carries neither
 * a CarInfoDetailResult nor a Client extra.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ClientEditFragment;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Distributor;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Promoter;
import com.jalvonex.supercarstore.model.ShareHolder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import app.util3.ClickThrottle;

public class EditClientInfoAct extends TitleWithLeftIconFragAct implements android.view.View.OnClickListener{
	public static final String TAG=EditClientInfoAct.class.getSimpleName();
	/**
	 * Static, so it is shared by all instances; getDefaultTitle returns it as the edit-mode title.
	 */
	private static String title="编辑客户";
	/**
	 * The same instance that getContentFragment returns, so bus messages and the save tap reach
	 * the visible form.
	 */
	private ClientEditFragment fragment=new ClientEditFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// see EditClientInfoAct.onEventMainThread
		EventBus.getDefault().register(this);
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
		updateTitle();
	}
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
	private void updateTitle(){
		Intent intent=getIntent();
		// Either extra alone keeps the edit title; the add title is set only when both are null.
		CarInfoDetailResult car = (CarInfoDetailResult) intent.getSerializableExtra("CarInfoDetailResult");
		Client client = (Client) intent.getSerializableExtra("Client");
		if (car==null && client==null) {
			setTitleText("新增客户");
		}
		// The save button is created here, so it depends on updateTitle running from initView.
		addSaveButton();
	}
	@Override
	protected String getDefaultTitle() {
		return title;
	}
	private void addSaveButton() {
        LayoutInflater inflater = LayoutInflater.from(EditClientInfoAct.this);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.common_title_substitute, null);
        TextView centerTextView = (TextView) root.findViewById(R.id.tv_click_text);
        centerTextView.setText("保存");
        // The listener is attached to the whole inflated row, so a tap anywhere in the slot
        // triggers save, subject to ClickThrottle.
        root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ClickThrottle.isRapidClick())fragment.save();
			}
		});
        setSlotView(root, 0, true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate; without it the default bus would keep a
		// reference to the destroyed activity and keep delivering to it.
		EventBus.getDefault().unregister(this);
	}
	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		// Null messages return early; unknown actions fall through all branches with no effect.
		if (msg == null) {
			return;
		}
		String action = msg.getAction();
		if("select_share_holder".equals(action)){
			// Each payload is read under a key equal to its class name; a missing or null object
			// leaves the fragment unchanged.
			final ShareHolder shareHolder = (ShareHolder) msg.getObject("ShareHolder");
			if (shareHolder != null) {
				fragment.setShareHolder(shareHolder);
			}
		}else if("select_distributor".equals(action)){
			final Distributor distributor = (Distributor) msg.getObject("Distributor");
			if (distributor != null) {
				fragment.setDistributor(distributor);
			}
		}else if("select_promoter".equals(action)){
			final Promoter promoter = (Promoter) msg.getObject("Promoter");
			if (promoter != null) {
				fragment.setPromoter(promoter);
			}
		}
	}
	@Override
	public void onClick(View v) {
	}
	
}
