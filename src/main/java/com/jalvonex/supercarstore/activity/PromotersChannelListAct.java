/*
 * Shows the partner statistics fragment under the title 选择来源. When a child screen started with
 * request code 66 returns RESULT_OK, this screen closes itself, so that confirmation ends it as
 * well.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PartnerStatisticsFragment;

public class PromotersChannelListAct extends TitleWithLeftIconFragAct {
	private PartnerStatisticsFragment fragment;
	private Activity activity;
	private static String title="选择来源";

	public PromotersChannelListAct() {
		this.fragment = new PartnerStatisticsFragment();
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
    protected String getActTitle() {
		return title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// Any other request code, or a result other than OK, leaves the screen open.
		case 66:
			activity.finish();
			break;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
	}

}
