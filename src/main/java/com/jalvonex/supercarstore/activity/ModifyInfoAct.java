/*
 * Edits one member field in a CardInputFragment, with the field chosen by the "modifyType" intent
 * extra. updateTitle maps that type to a title and stores it in the title field, so
 * getDefaultTitle returns it. It then sets the title and adds a save button that calls the
 * fragment's submit. Activity results are passed to the fragment after the base class handles
 * them.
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
import com.jalvonex.supercarstore.fragment.CardInputFragment;

public class ModifyInfoAct extends TitleWithLeftIconFragAct {
	/**
	 * Stays as the generic edit title when modifyType is 3 or any value not matched in
	 * updateTitle.
	 */
	private String title = "编辑";
	private CardInputFragment infoFragment = new CardInputFragment();
	private Activity activity;

	private void addSaveButton(){
		LinearLayout view = (LinearLayout) LayoutInflater.from(ModifyInfoAct.this).inflate(R.layout.bottom_menu_button, null);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getInfoFragment(ModifyInfoAct.this) != null){
					getInfoFragment(ModifyInfoAct.this).submit();
				}
			}
		});
		TextView button = (TextView) view.findViewById(R.id.menuButton);
		button.setText("保存");
		setSlotView(view, 0, true);
	}

	private void updateTitle(){
		// A missing extra reads as 0 and is handled as a name edit.
		int type = activity.getIntent().getIntExtra("modifyType", 0);
		if(type == 1){// 1：昵称
			title = "修改昵称";
		}
		else if(type == 2){// 2：qq号码
			title = "修改QQ";
		}
		else if(type == 4){// 4:手机号
			title = "修改手机号码";
		}
		else if(type == 0){//0：姓名修改
			title = "修改姓名";
		}
		else if(type == 5){//5：会员卡号
			title = "修改会员卡号";
		}
		// Going through getDefaultTitle keeps the shown title and the default title the same
		// string.
		setTitleText(getDefaultTitle());
		addSaveButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return infoFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment gets the same request code, result code and data that the activity
		// received.
		infoFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	protected void initView() {
		super.initView();
		activity = ModifyInfoAct.this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void findViews(){

	}

	private void bindListeners(){

	}

	static CardInputFragment getInfoFragment(ModifyInfoAct modifyInfoAct) {
		return modifyInfoAct.infoFragment;
	}
}
