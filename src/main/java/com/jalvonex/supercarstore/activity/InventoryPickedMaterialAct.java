package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.WaitPickingBillFragment;

/**
 * The materials already picked for bills; the title shows how many there are in all.
 */
public class InventoryPickedMaterialAct extends TitleWithLeftIconFragAct {
	private static final String TITLE = "已领料";

	private WaitPickingBillFragment contentFragment = new WaitPickingBillFragment(new OnMaterialPickedListener() {
		@Override
		public void onMaterialPicked(String total) {
			setTitleText(TITLE + "(" + total + ")");
		}
	});

	/** Told the total number of picked rows each time an unsearched list loads. */
	public interface OnMaterialPickedListener {
		void onMaterialPicked(String total);
	}

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return TITLE;
	}
}
