/*
 * Shows the name, standard and consequence of one car check item in the fragment_car_check_detail
 * layout. initView caches the host activity, binds the three TextViews, then fills them. The order
 * matters because init reads both the activity field and the bound views.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CarCheckItem;

@SuppressLint("ValidFragment")
public class CarCheckItemDetailFragment extends BaseProgressFragment {
	private static final String TAG = CarCheckItemDetailFragment.class.getSimpleName();
	private Activity activity;
	private TextView nameView, standardView, consequenceView;

	private void findViews(View convertView) {
		nameView = (TextView) convertView.findViewById(R.id.tv_car_check_name);
		standardView = (TextView) convertView.findViewById(R.id.tv_car_check_standard);
		consequenceView = (TextView) convertView.findViewById(R.id.tv_car_check_consequence);
	}
	
	private void setListener() {
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_car_check_detail;
	}

	private void init() {
		// The item comes from the "CarCheckItem" serializable extra of the host activity's intent.
		// When that extra is absent, the method returns and the views keep their layout text.
		CarCheckItem checkItem = (CarCheckItem)activity.getIntent().getSerializableExtra("CarCheckItem");
		if (checkItem == null) return;
		nameView.setText(checkItem.itemName);
		standardView.setText(checkItem.standard);
		consequenceView.setText(checkItem.consequence);
	}

	@Override
	protected void initView(View convertView) {
	    activity = getActivity();
	    findViews(convertView);
		setListener();
		init();
	}
}
