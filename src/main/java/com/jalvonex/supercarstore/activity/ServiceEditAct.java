/*
 * Hosts ServiceItemEditFragment with a Save title button that calls the fragment's saveService.
 * The title reads "编辑服务" when the intent carries a "ServiceInfo" extra and "新增服务" otherwise. A
 * category picked under request 11 is passed to the fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ServiceItemEditFragment;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;

/**
 * @functon 服务编辑
 */
public class ServiceEditAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private ServiceItemEditFragment fragment = new ServiceItemEditFragment();
	/**
	 * Returned by getPageTitle; initView then sets the title text according to the intent.
	 */
	private static String pageTitle = "快速新增服务";

	private void addSaveButton() {
		LinearLayout saveButtonLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ui3_title_text_view, null);
		// The listener is on the whole inflated layout, not only the inner text view.
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fragment != null) {
					fragment.saveService();
				}
			}
		});
		TextView saveButton = (TextView) saveButtonLayout.findViewById(R.id.actionWord);
		saveButton.setText("保存");
		
		setSlotView(saveButtonLayout, 0, true);
	}

	@Override
	protected String getPageTitle() {
		return pageTitle;
	}
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 11 is handled, and null data is ignored.
		if(requestCode == 11 && resultCode == Activity.RESULT_OK) {
			if(data == null) {
				return;
			}
			
			ServiceCategory serviceCategory = (ServiceCategory) data.getSerializableExtra("category");
			ServiceSubCategory serviceSubCategory = (ServiceSubCategory) data.getSerializableExtra("subCategory");
			fragment.setCategory(serviceCategory, serviceSubCategory);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ServiceBillDetail serviceItemDetailInfo = (ServiceBillDetail) activity.getIntent().getSerializableExtra("ServiceInfo");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ServiceBillDetail serviceItemDetailInfo = (ServiceBillDetail) activity.getIntent().getSerializableExtra("ServiceInfo");
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		addSaveButton();
		// The presence of this extra alone decides between the edit and add titles.
		ServiceBillDetail serviceItemDetailInfo = (ServiceBillDetail) activity.getIntent().getSerializableExtra("ServiceInfo");
		if(serviceItemDetailInfo != null) {
			setTitleText("编辑服务");
		}else{
			setTitleText("新增服务");
		}
	}
}
