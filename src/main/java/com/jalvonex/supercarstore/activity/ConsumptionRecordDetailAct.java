/*
 * Hosts a ConsumptionDetailFragment under the shared title bar with a fixed consumption-detail
 * title, adding no behaviour of its own.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ConsumptionDetailFragment;

public class ConsumptionRecordDetailAct extends TitleWithLeftIconFragAct {
	private ConsumptionDetailFragment detailFragment = new ConsumptionDetailFragment();

	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return "消费明细";
	}

}
