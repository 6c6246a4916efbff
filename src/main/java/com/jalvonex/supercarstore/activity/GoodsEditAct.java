/*
 * Wraps GoodsEditFragment as an add-or-edit goods screen. The title depends on whether a GoodsInfo
 * extra is present, and the save button calls the fragment's submit. Activity results and saved or
 * restored instance state are passed straight to the fragment. An EventBus subscription forwards a
 * chosen manufacturer State to it.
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
import com.jalvonex.supercarstore.fragment.GoodsEditFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import app.util3.ClickThrottle;

public class GoodsEditAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private GoodsEditFragment editFragment = new GoodsEditFragment();
	/**
	 * Confirming through this listener submits the form; cancelling does nothing.
	 */
	private ConfirmDialog.ConfirmListener<Void> confirmCallback = new ConfirmDialog.ConfirmListener<Void>() {

		@Override
		public void onConfirm(Void... params) {
			if (editFragment != null) {
				editFragment.submit();
			}
		}

		@Override
		public void onCancelClick() {
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request and result code is handed to the fragment unchanged.
		editFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage eventMessage) {
		if (eventMessage == null)
			return;
		String action = eventMessage.getAction();
		if (action == null)
			return;
		// Only select_manufactory_type_action is handled; its "state" object is passed to the
		// fragment.
		if ("select_manufactory_type_action".equals(action)){
			if(editFragment != null){
				State state = (State)eventMessage.getObject("state");
				editFragment.setManufactoryState(state);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		GoodsBillDetail goodsBillDetail = (GoodsBillDetail) activity.getIntent().getSerializableExtra("GoodsInfo");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		editFragment.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		editFragment.restoreState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GoodsBillDetail goodsBillDetail = (GoodsBillDetail) activity.getIntent().getSerializableExtra("GoodsInfo");
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void findViews() {

	}

	private void bindListeners() {

	}

	private void updateTitle(){
		// Registration happens here, during initView, and is paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this); 
		GoodsBillDetail goodsBillDetail = (GoodsBillDetail) activity.getIntent().getSerializableExtra("GoodsInfo");
		if(goodsBillDetail != null){
			setTitleText("编辑商品");
		}else{
			setTitleText("新增商品");
		}
		addSaveButton();
	}
	
	private void addSaveButton() {
		LinearLayout saveLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_right_txtbtn_in_titlebar, null);
		saveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that ClickThrottle.isRapidClick flags are ignored, limiting repeated
				// submits.
				if(editFragment != null && !ClickThrottle.isRapidClick()){
					editFragment.submit();
				}
			}
		});
		
		TextView saveText = (TextView) saveLayout.findViewById(R.id.right_txt_btn);
		saveText.setText("保存");
		this.setSlotView(saveLayout, 0, true);
	}

	@Override
	protected String getDefaultTitle() {
		// Empty because updateTitle sets the real title from the GoodsInfo extra.
		return "";
	}

	@Override
	protected Fragment getContentFragment() {
		return editFragment;
	}
}
