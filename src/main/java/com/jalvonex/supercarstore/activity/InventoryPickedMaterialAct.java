package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.WaitPickingBillFragment;
import com.jalvonex.supercarstore.model.FilterSelectPickedMaterialListInfo;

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

	/** The filter's answer (request 666, opened by the fragment's 筛选) goes to the fragment, which reloads with it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 666 && resultCode == Activity.RESULT_OK && data != null) {
			contentFragment.setFilter((FilterSelectPickedMaterialListInfo) data.getSerializableExtra("FilterSelectPickedMaterialListInfo"));
		}
	}
}
