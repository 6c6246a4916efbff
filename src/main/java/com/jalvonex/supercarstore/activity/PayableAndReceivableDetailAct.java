/*
 * Hosts the receipt and payment detail fragment and sets its title from the type extra.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ReceiptAndPaymentDetailFragment;

public class PayableAndReceivableDetailAct extends TitleWithLeftIconFragAct {
	private static String title = "";
	private Activity activity;
	private ReceiptAndPaymentDetailFragment detailFragment = new ReceiptAndPaymentDetailFragment();
	@Override
	protected String getPageTitle() {
		return title;
	}


	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
	}
	
	private void updateTitle() {
		String type = activity.getIntent().getStringExtra("type");
		// Type "1" gives the transfer-out receipt title and "0" gives the transfer-in payment
		// title. Any other value keeps the static title's previous value, which starts empty.
		if ("1".equals(type)) {
			title = "调拨出库收款单";
		} else if ("0".equals(type)) {
			title = "调拨入库付款单";
		}
		setTitleText(title);
	}

}
