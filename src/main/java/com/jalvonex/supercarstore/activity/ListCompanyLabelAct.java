/*
 * Shows a LabelSelectFragment for picking the main business and puts a confirm button in the title
 * bar slot. Tapping the button asks the fragment to finish with its result.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.LabelSelectFragment;

/**
 * 主营业务选择
 * 
 */
public class ListCompanyLabelAct extends TitleWithLeftIconFragAct {
	// title param
	private static String title="选择主营业务";
	// UI param
	private LabelSelectFragment fragment = new LabelSelectFragment();

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected void initView() {
		super.initView();
		updateTitle();
	}

	/**
	 * Only builds the confirm button; the title text itself comes from getPageTitle.
	 */
	private void updateTitle() {
		initConfirmButton();
	}

	/**
	 * 确定按钮
	 */
	private void initConfirmButton() {
		LinearLayout moreAddressLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.slot_create_address_book, null);
		// The listener sits on the whole inflated layout rather than on its text view, so a tap
		// anywhere in the slot confirms.
		moreAddressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// What gets returned is decided by the fragment's finishWithResult.
				fragment.finishWithResult();
			}
		});
		((TextView) moreAddressLayout.findViewById(R.id.tv_slot_create_address_book)).setText("确定");
		setSlotView(moreAddressLayout, 0, true);
	}
}
