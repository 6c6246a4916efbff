/*
 * Hosts the promoter-selection fragment under a fixed title; the fragment is built once in the
 * constructor and handed to the base screen through getContentFragment.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PromoterSelectFragment;

public class PromotersListAct extends TitleWithLeftIconFragAct {
	private PromoterSelectFragment fragment;

	public PromotersListAct() {
		this.fragment = new PromoterSelectFragment();

	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
	
	@Override
	protected String getActTitle() {
		return "选择客户推广员";
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
