/*
 * Hosts a CommonUseBrandFragment under a title read from the intent extra
 * "param_maintenance_project_name", with a save button in the title bar that asks the fragment to
 * save its brands.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CommonUseBrandFragment;

public class MaintenanceBrandSettingAct extends TitleWithLeftIconFragAct {

	private String titleText = "";
	private CommonUseBrandFragment settingFragment = new CommonUseBrandFragment();

	/**
	 * 保存按钮
	 */
	private void addSaveButton() {
		// The inflated row goes into title-bar slot 0, and a tap anywhere on it, not only on its
		// text, triggers the save.
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.even_title_add_text, null);
		TextView buttonText = (TextView) view.findViewById(R.id.save_text);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHostFragment().saveCommonUseBrand();
			}
		});
		buttonText.setText("保存");
		setSlotView(view, 0, true);
	}

	@Override
	protected void initView() {
		super.initView();
		// This local hides the titleText field, so getPageTitle still returns the empty field and
		// the visible title comes only from setTitleText.
		String titleText = getIntent().getStringExtra("param_maintenance_project_name");
		setTitleText(titleText);
		addSaveButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return settingFragment;
	}

	@Override
	protected String getPageTitle() {
		return titleText;
	}

	private CommonUseBrandFragment getHostFragment() {
		return settingFragment;
	}

}
