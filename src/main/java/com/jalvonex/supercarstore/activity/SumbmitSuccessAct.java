/*
 * Shows a fixed confirmation inside the titled host activity. The host asks for a content fragment
 * and a title, and gets back one SuccessFragment made along with the activity; the same fixed text
 * serves as both the title and the message.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Confirms that the service-car order was submitted; back returns to the list.
 */
public class SumbmitSuccessAct extends TitleWithLeftIconFragAct {
	private Fragment contentFragment = new SuccessFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "提交成功";
	}

	/**
	 * Builds its whole view in code, with no layout resource: one centred TextView at 18sp.
	 */
	public static class SuccessFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView message = new TextView(inflater.getContext());
			message.setText("提交成功");
			message.setTextSize(18);
			message.setGravity(Gravity.CENTER);
			return message;
		}
	}
}
