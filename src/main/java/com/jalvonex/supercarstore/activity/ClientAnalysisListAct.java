package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ClientListFragment;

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
}
