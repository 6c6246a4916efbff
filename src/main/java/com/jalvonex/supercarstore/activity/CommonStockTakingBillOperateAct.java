/*
 * Hosts a StockTakingReasonFragment under the shared title bar and chooses the title from the
 * "type" intent extra. getContentFragment hands over the fragment created with the activity, and
 * initView then replaces the title.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.StockTakingReasonFragment;

public class CommonStockTakingBillOperateAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private StockTakingReasonFragment stockTakingFragment = new StockTakingReasonFragment();

	@Override
	protected Fragment getContentFragment() {
		return stockTakingFragment;
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		String type = getIntent().getStringExtra("type");
		// A type of "0" sets the void title and "1" sets the revoke-stocktaking title. Any other
		// or missing value makes no title call here.
		if("0".equals(type)){
			setTitleText("作废");
		}else if("1".equals(type)){
			setTitleText("撤销盘点");
		}
	}

	@Override
	protected String getDefaultTitle() {
		return "作废";
	}

}
