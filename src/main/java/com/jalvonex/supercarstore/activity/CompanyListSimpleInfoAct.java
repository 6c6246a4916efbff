/*
 * Hosts a CompanySearchSelectFragment for choosing the owning store, with a confirm button in the
 * title bar. initView always adds the button. Tapping it calls confirmSelection on the fragment,
 * which decides what happens with the chosen entry.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CompanySearchSelectFragment;

public class CompanyListSimpleInfoAct extends TitleWithLeftIconFragAct {

	private Activity activity;
	private static String belongStoreTitle = "所属门店";
	private CompanySearchSelectFragment listFragment = new CompanySearchSelectFragment();

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		initConfirmButton();
	}

	private void initConfirmButton() {
		LinearLayout confirmView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.titlebar_right_btn, null);
		TextView confirmInTitle = (TextView) confirmView.findViewById(R.id.confirmInTitle);
		confirmInTitle.setText("确定");
		confirmInTitle.setVisibility(View.VISIBLE);
		confirmInTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity holds no selection itself. This works because getContentFragment
				// returns this same listFragment instance, so the confirm reaches the fragment on
				// screen.
				listFragment.confirmSelection();
			}
		});
		setSlotView(confirmView, 0, true);
	}

	@Override
	protected Fragment getContentFragment() {
		return listFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return belongStoreTitle;
	}

}
