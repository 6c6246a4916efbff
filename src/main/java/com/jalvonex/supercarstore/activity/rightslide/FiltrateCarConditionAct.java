/*
 * Shows a side filter panel for vehicles by company, vehicle type and VIN, prefilled from the
 * launching intent's selectCompany, selectCarType and selectVin extras. The company and the type
 * come from separate selection screens, and a VIN can be scanned. Each of these results arrives in
 * onActivityResult under its own request code. Confirming returns the same three keys with
 * RESULT_OK and closes the panel.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.view.ClearEditText;

import app.util3.CameraPermissionHelper;

public class FiltrateCarConditionAct extends BaseRightSlideWindowAct implements
		View.OnClickListener {
	private Activity activity;
	private Button resetButton, confirmButton;
	private TextView companyText, carTypeText;
	private Company selectedCompany;
	private LinearLayout companyLayout, carTypeLayout;
	private String carType, vin;
	private ClearEditText vinEditText;
	private ImageView vinScanButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_filtratecarcondition);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		setListener();
		getData();
	}

	private void findViews() {
		resetButton = (Button) findViewById(R.id.b_reset);
		confirmButton = (Button) findViewById(R.id.b_confirm);
		carTypeLayout = (LinearLayout) findViewById(R.id.ll_cartype);
		companyLayout = (LinearLayout) findViewById(R.id.ll_company);
		vinEditText = (ClearEditText) findViewById(R.id.et_vin);
		companyText = (TextView) findViewById(R.id.tv_companyname);
		carTypeText = (TextView) findViewById(R.id.tv_cartype);
		vinScanButton = (ImageView) findViewById(R.id.iv_vinscan);
	}

	private void getData() {
		selectedCompany = (Company) activity.getIntent().getSerializableExtra(
				"selectCompany");
		if (selectedCompany != null) {
			companyText.setText(selectedCompany.getDesc());
		}
		carType = activity.getIntent().getStringExtra("selectCarType");
		if (!TextUtils.isEmpty(carType)) {
			carTypeText.setText(carType);
		}
		vin = activity.getIntent().getStringExtra("selectVin");
		vinEditText.getEditText().setHint("请输入车架号");
		// VIN input is capped at 17 characters, the standard VIN length.
		vinEditText.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(17) });
		if (!TextUtils.isEmpty(vin)) {
			vinEditText.getEditText().setText(vin);
		}
	}

	private void setListener() {
		confirmButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		carTypeLayout.setOnClickListener(this);
		companyLayout.setOnClickListener(this);
		vinScanButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode)
			if (data != null) {
				// Request code 166 brings a company, 1000 a vehicle type and 1023 a scanned VIN. A
				// null company clears the company label to empty.
				if (requestCode == 166) {
					Company company = (Company) data
							.getSerializableExtra("selectCompany");
					selectedCompany = company;
					if (selectedCompany != null) {
						companyText.setText(selectedCompany.getDesc());
					} else {
						companyText.setText("");
					}
				} else if (requestCode == 1000) {
					carType = data.getStringExtra("vehicleType");
					carTypeText.setText(carType);
				} else if(requestCode == 1023){
					String vin = data.getStringExtra("vin");
					if(!TextUtils.isEmpty(vin)){
						vinEditText.getEditText().setText(vin);
						// The cursor moves to the end of the scanned VIN so that further typing
						// appends to it. An empty scan result leaves the current text untouched.
						vinEditText.getEditText().setSelection(vinEditText.getEditText().length());
					}
				}
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_reset:
			selectedCompany = null;
			carType = null;
			// Clearing vin does not change what confirm returns, because confirm reads the edit
			// text. Emptying the text field is what actually resets the VIN.
			vin = null;
			vinEditText.setText("");
			companyText.setText("");
			carTypeText.setText("");
			break;
		case R.id.b_confirm:
			Intent intent = new Intent();
			intent.putExtra("selectCompany", selectedCompany);
			intent.putExtra("selectCarType", carType);
			// The returned VIN is whatever the field holds now, typed or scanned, not the vin read
			// at startup.
			intent.putExtra("selectVin", vinEditText.getText());
			activity.setResult(RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.ll_cartype:
			ActivityNavigator.openSelectVehicleTypeList(activity, carType);
			break;
		case R.id.ll_company:
			ActivityNavigator.openSelectCompanyConsumptionList(activity,
					selectedCompany, true);
			break;
		case R.id.iv_vinscan:
			// Starts the VIN scan through CameraPermissionHelper. The scanned value is read back
			// from the vin extra of the 1023 result.
			CameraPermissionHelper.startVinScan(activity, false);
			break;
		default:
			break;
		}
	}

	@Override
	public float getWidthRatio() {
		// Width ratio handed to the base slide window.
		return 0.8F;
	}

}
