package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CompanyInfoFragment;

/**
 * Shows the current store's information; 编辑 in the title bar opens the store's edit form.
 */
public class CompanyInfoDetailAct extends TitleWithLeftIconFragAct {
	private CompanyInfoFragment contentFragment = new CompanyInfoFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "门店信息";
	}

	@Override
	protected void initView() {
		super.initView();
		LinearLayout editLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.titlebar_right_btn, null);
		TextView editView = (TextView) editLayout.findViewById(R.id.confirmInTitle);
		editView.setText("编辑");
		editView.setVisibility(View.VISIBLE);
		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openEditCompanyInfo(CompanyInfoDetailAct.this);
			}
		});
		setSlotView(editLayout, 0, true);
	}
}
