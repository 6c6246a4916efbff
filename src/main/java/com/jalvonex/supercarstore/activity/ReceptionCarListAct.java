/*
 * Hosts a CarSelectFragment as a titled screen and sets the title and add-car button from boolean
 * extras in the launching Intent. initView stores this in the activity field before choosing the
 * title, and the back-key and result handlers use that field. The add-car button and the back key
 * both drive the fragment's keyboard visibility. Returned results go either to the fragment or on
 * to the booking editor.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.AddCarInfoFragment;
import com.jalvonex.supercarstore.fragment.CarSelectFragment;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.Client;

public class ReceptionCarListAct extends TitleWithLeftIconFragAct {

	private Activity activity;
	/**
	 * Built with the activity and returned as-is by getContentFragment, so the button, back-key
	 * and result handlers all act on this same instance.
	 */
	private CarSelectFragment carListFragment = new CarSelectFragment();

	@Override
	protected String getDefaultTitle() {
		return "接车";
	}

	private void addAddCarButton() {
		LinearLayout addCarButton = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.item_title_right_textview, null);
		TextView titleRight = (TextView) addCarButton
				.findViewById(R.id.titleRight);
		titleRight.setText("添加新车");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				carListFragment.setKeyboardVisibility(View.GONE);
				carListFragment.openCarEditor();
			}
		});
		setSlotView(addCarButton, 0, true);
	}

	@Override
	protected Fragment getContentFragment() {
		return carListFragment;
	}

	/**
	 * 更新标题信息
	 */
	private void updateTitle(){
		// 判断是否由新增预约单来的
		boolean isFromBooking = activity.getIntent().getBooleanExtra("isFromBooking", false);
		boolean isFromInventoryPurchase = activity.getIntent().getBooleanExtra("isFromInventoryPurchase", false);
		boolean isSelectMode = activity.getIntent().getBooleanExtra("isSelectMode", false);
		// Flags are checked in order, so a booking launch wins over the others. Missing extras
		// read as false, so a plain launch takes the last branch. Only the booking and default
		// cases add the add-car button.
		if (isFromBooking) {
			setTitleText("新建预约单");
			addAddCarButton();
		}
		else if (isFromInventoryPurchase) {
			setTitleText("批量设置需求车牌");
		}
		else if (isSelectMode) {
			setTitleText("车辆选择");
		}
		else {
			addAddCarButton();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; held-key repeats go to super. When the
		// keyboard is visible, the press only hides it, so leaving takes a second press. Returning
		// true keeps the base class from also acting on the press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (carListFragment.getKeyboardVisibility() == View.VISIBLE) {
				carListFragment.setKeyboardVisibility(View.GONE);
			}
			else {
				activity.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		if (requestCode == 16) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		else if (requestCode == 1024) {
			Client client = (Client) data.getSerializableExtra("Client");
			// A returned Client is attached to the fragment's pending car; a missing extra changes
			// nothing.
			if (client != null) {
				carListFragment.bindClientToPendingCar(client);
			}
		}
		else if (requestCode == AddCarInfoFragment.delayMillis ) {
			CarInfo carInfo = (CarInfo) data.getSerializableExtra("CarInfo");
			if (carInfo == null) {
				return;
			}
			// Client fields are copied only when a client is attached, while car fields are always
			// copied. The booking editor then opens with this item and this screen finishes.
			CarItem carItem = new CarItem();
			if (carInfo.client != null) {
				carItem.clientId = carInfo.client.clientId;
				carItem.clientName = carInfo.client.clientName;
				carItem.clientPhone = carInfo.client.clientPhone;
				carItem.isVip = carInfo.client.isVip;
				carItem.clientLevelOption = carInfo.client.clientLevelOption;
				carItem.genderOption = carInfo.client.genderOption;
			}
			carItem.carId = carInfo.carId;
			carItem.carNumber = carInfo.carNumber;
			carItem.modelDetail = carInfo.modelDetail;
			carItem.type = carInfo.type;
			ActivityNavigator.openBookingEditFromCar(activity,carItem);
			activity.finish();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	@Override
	protected void goBack() {
		super.goBack();
	}

	private void findViews() {

	}

	private void bindListeners() {

	}
}
