/*
 * Shows RevenueFragment's list of revenue subtypes under a fixed title, with an add button in slot
 * 0. The add button opens the subtype editor for a new entry, preset to the fragment's current
 * type. While registered between onCreate and onDestroy, the "edit_revenue_sub_type" EventBus
 * action makes the fragment reload its list.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RevenueFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class RevenueSubTypeListAct extends TitleWithLeftIconFragAct
{
	private static String titleText = "类别设置";
	private RevenueFragment subTypeFragment = new RevenueFragment();
	private Activity activity;

	@Override
	protected Fragment getContentFragment() {
		return subTypeFragment;
	}

	@Override
	protected String getTitleText() {
		return titleText;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Paired with the unregister in onDestroy, so no events arrive after destruction.
		EventBus.getDefault().register( this );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister( this );
	}

	@Subscribe
	public void onEventMainThread( EventMessage event )
	{
		if( event == null )
		{
			return;
		}
		String action = event.getAction();
		if( "edit_revenue_sub_type".equals( action ))
		{
			subTypeFragment.loadRevenueSubTypes();
		}
	}
	@Override
	protected void initView() {
		super.initView();
		activity=this;
		addAddButton();
	}
	private void addAddButton(){
		ImageButton addBtn=(ImageButton) LayoutInflater.from(RevenueSubTypeListAct.this).inflate(R.layout.m_btn_more, null);
		addBtn.setImageResource(R.drawable.i_add);
		addBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Null marks a new subtype; the fragment's current type is passed so the editor
				// starts in the tab being viewed.
				ActivityNavigator.openEditRevenueSubtype(activity,null,subTypeFragment.getCurrentType());
			}});
		this.setSlotView(addBtn, 0, true);
	}

}
