/*
 * Shows a supplier debt record list titled from the launching intent's startTime and endTime.
 * initView stores the activity before updateTitle reads the intent through it.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.SupplierDebtRecordFragment;

import app.util3.DateUtils;

public class InventoryPurchaseAct extends TitleWithLeftIconFragAct {
	
    private String title="库存采购";
	private Activity activity;
	private SupplierDebtRecordFragment purchaseFragment=new SupplierDebtRecordFragment();

	private void updateTitle(){
		String startTime=this.activity.getIntent().getStringExtra("startTime");
		String endTime=this.activity.getIntent().getStringExtra("endTime");
		StringBuffer titleBuffer=new StringBuffer();
		// Equal times give a day-formatted prefix. Different times with a non-empty endTime give a
		// year-month prefix. Any other case sets an empty title.
		if (startTime.equals(endTime)) {
			titleBuffer.append(DateUtils.formatChineseYmd(startTime)+title);
		}else {
			if(!TextUtils.isEmpty(endTime)){
				titleBuffer.append(DateUtils.formatChineseYearMonth(startTime)+title);
			}
		}
		setTitleText(titleBuffer.toString());
	}
	
	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void initView() {
		super.initView();
		this.activity=this;
		updateTitle();
	}

	@Override
	protected Fragment getContentFragment() {
		return purchaseFragment;
	}
}
