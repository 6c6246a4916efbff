/*
 * Lets the user pick a client from a ClientSearchFragment list, with a title button for creating a
 * new client when permission code "61" is held. The isMemberAdd flag read from the launching
 * intent is handed to the edit-client screen. A refresh_client_info_action event closes the loop:
 * if it carries a Client, that client and the event's own isMemberAdd flag are returned to the
 * caller as RESULT_OK and the screen finishes; otherwise the list is just reloaded.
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
import com.jalvonex.supercarstore.fragment.ClientSearchFragment;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Set;

import permission.LocalStore;

public class ClientListAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
	public static final String TAG = ClientListAct.class.getSimpleName();
	private static String titleText = "选择客户";
	
	private Activity activity;
	private ClientSearchFragment listFragment = new ClientSearchFragment();
	/**
	 * Copied from the launching intent's isMemberAdd extra in updateTitle, defaulting to false,
	 * and passed on when a new client is created.
	 */
	private boolean memberAdd;
	
	@Override
	protected Fragment getContentFragment() {
		return listFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return titleText;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
	}
	
	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		if (msg == null) {
			return;
		}
		String action = msg.getAction();
		if ("refresh_client_info_action".equals(action)) {
			// An event with a Client ends the selection with that client; one without it, such as
			// the one ClientDetailAct2 posts after a deletion, only refreshes the list.
			Client client = (Client) msg.getObject("Client");
			// A missing "isMemberAdd" is read as false.
			boolean memberAdd =  Boolean.TRUE.equals(msg.getObject("isMemberAdd"));
			if (client != null) {
				Intent intent = new Intent();
				intent.putExtra("Client", client);
				intent.putExtra("isMemberAdd", memberAdd);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}else {
				listFragment.init();
			}
		}
	}
	
	private void updateTitle() {
		memberAdd = activity.getIntent().getBooleanExtra("isMemberAdd", false);
		Set<String> permissionCodes = LocalStore.getAclSet();
		if (permissionCodes.contains("61")) {
			addNewButton();
		}
	}
	
	private void addNewButton() {
		LinearLayout buttonView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_context_menu, null);
		TextView tv_text = (TextView) buttonView.findViewById(R.id.tv_text);
		buttonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityNavigator.openEditClientInfo(activity, "", null, null, memberAdd);
			}
		});
		tv_text.setText("新增");
		// Slot 0 holds the only title button this screen adds.
		setSlotView(buttonView, 0, true);
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
	}
	
	@Override
	public void onClick(View v) {
	}
}
