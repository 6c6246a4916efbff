/*
 * Lists card types and reloads the list whenever a "member_card_sort_edit" EventBus message
 * arrives. When the ACL set contains code "42", a "新增卡种" title button opens the card type editor
 * with no existing detail. Clicking the title bar acts like back. The activity is subscribed to
 * the EventBus from onCreate until onDestroy.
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
import com.jalvonex.supercarstore.fragment.CardSortListFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Set;

import permission.LocalStore;

/** 卡种列表 */

public class MemberCardSortListAct extends TitleWithLeftIconFragAct{
	/**
	 * Created with the activity and given to the base class as the content; the event handler
	 * calls its init() to refresh the list.
	 */
	private CardSortListFragment listFragment=new CardSortListFragment();
	private Activity activity;

	@Override
	protected String getTitleText() {
		return "卡种设置";
	}

	@Override
	protected Fragment getContentFragment() {
		return listFragment;
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any click on the title bar runs the same goBack path as the back action.
		setTitleBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// Registration passes the activity field, which initView must already have assigned.
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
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
	protected void goBack() {
		super.goBack();
	}

	// ////////////////////////////////////////////////////////////////////
	// 私有方法
	private void findViews() {

	}

	private void bindListeners() {

	}

	private void createAddButton() {
		LinearLayout addLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.text_menu_button_layout, null);
		TextView addText = (TextView) addLayout.findViewById(R.id.menu_text);
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null where the detail screen's edit action passes the loaded detail.
				ActivityNavigator.openMemberCardSortEdit(activity, null);
			}
		});
		addText.setText("新增卡种");
		setSlotView(addLayout, 0, true);
	}

	private void updateTitle() {
		// Checked once during view setup, so the add button is not added or removed later if
		// permissions change.
		Set<String> aclSet = LocalStore.getAclSet();
		if (aclSet.contains("42")) {
			createAddButton();
		}
	}

	@Subscribe
	public void onEventMainThread(EventMessage result) {
		if (result == null) {
			return;
		}

		String action = result.getAction();
		// Any post of this action re-runs listFragment.init() to refresh the list, including the
		// one the detail screen sends after a successful delete.
		if ("member_card_sort_edit".equals(action)) {
			if (listFragment != null) {
				listFragment.init();
			}
		}
	}
}
