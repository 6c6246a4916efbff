package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ClientListFragment;
import com.jalvonex.supercarstore.model.SelectConditionResult;

/**
 * The clients of one level ("clientLevel" in the intent) from the client analysis.
 */
public class ClientAnalysisListAct extends TitleWithLeftIconFragAct {
	private ClientListFragment contentFragment = new ClientListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "客户列表";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 33: the client filter (SelectClientConditionAct) answers under "param_selected_condition".
		if (requestCode == 33 && resultCode == RESULT_OK && data != null) {
			contentFragment.setCondition((SelectConditionResult) data.getSerializableExtra("param_selected_condition"));
		}
	}
}
