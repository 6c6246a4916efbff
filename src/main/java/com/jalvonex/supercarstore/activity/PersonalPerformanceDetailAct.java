/*
 * Shows a personal performance detail fragment titled with the car number. The car number comes
 * from the PersonalPayment extra on the launching intent.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.PersonalPerformanceDetailFragment;
import com.jalvonex.supercarstore.model.PersonalPayment;

public class PersonalPerformanceDetailAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
	public static final String TAG = PersonalPerformanceDetailAct.class.getSimpleName();
	private static String title = "";

	private Activity activity;
	private PersonalPerformanceDetailFragment detailFragment = new PersonalPerformanceDetailFragment();

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}

	private void updateTitle(){
		PersonalPayment personalPayment = (PersonalPayment) activity.getIntent().getSerializableExtra("PersonalPayment");

		// Without the extra, the title stays the static value. It starts empty, though an earlier
		// launch may have set it.
		if (personalPayment!=null){
			setTitleText(personalPayment.carNumber);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
	}

	@Override
	public void onClick(View v) {
	}
}
