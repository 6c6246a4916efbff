/*
 * Hosts a RevenueEditFragment for recording an income or expense entry under 记一笔, with a 保存 slot
 * that calls the fragment's save. When a FindRevenueDetail extra is passed, the title becomes
 * 其他收入编辑 for revenueType INCOME or 其他支出编辑 for OUTCOME; other types keep the default.
 * onActivityResult forwards OK picker results by request code: 1111 a PayTypeInfo, 88 a
 * FindRevenueSubTypeDetail and 6666 an Employee, each to its own fragment setter.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RevenueEditFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.FindRevenueDetail;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;

/**编辑账单Act*/
public class EditRevenueAct extends TitleWithLeftIconFragAct{
	private final static String TAG = AddOtherInventoryInAct.class
			.getSimpleName();
	private Activity activity;
	private static String title = "记一笔";
	private RevenueEditFragment fragment = new RevenueEditFragment();

	private void addSaveButton() {
		LinearLayout slotLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_slot, null);
		TextView slot = (TextView) slotLinearLayout.findViewById(R.id.tv_slot_layout);
		slot.setText("保存");
		slot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragment().save();
			}
		});
		// Slot index 1 here, where the other edit screens in this package pass 0.
		setSlotView(slotLinearLayout,1,true);
	}
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == 1111) { // 选择了付款方式
			if (data == null)
				return;

			PayTypeInfo payType = (PayTypeInfo) data
					.getSerializableExtra("PayTypeInfo");
			// Each branch returns early on a null intent or extra, so the fragment's setters are
			// never called with null.
			if (payType == null)
				return;

			getFragment().setPayType(payType);
		} else if (requestCode == 88) { // 选择了其他账单类别
			if (data == null)
				return;

			FindRevenueSubTypeDetail detail = (FindRevenueSubTypeDetail) data
					.getSerializableExtra("FindRevenueSubTypeDetail");
			if (detail == null)
				return;

			getFragment().setSubtype(detail);
		} else if (requestCode == 6666){ //选择了收支负责人
			if (data == null)
				return;

			Employee responsible = (Employee) data
					.getSerializableExtra("Employee");
			if (responsible == null)
				return;

			getFragment().setResponsiblePerson(responsible);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		FindRevenueDetail editingDetail = (FindRevenueDetail) activity.getIntent().getSerializableExtra("FindRevenueDetail");
		if (editingDetail != null) { // 修改
			// The constant is on the left, so a null revenueType falls through both checks instead
			// of throwing, and the default title stays.
			if ("INCOME".equals(editingDetail.revenueType)) {
				setTitleText("其他收入编辑");
			} else if ("OUTCOME".equals(editingDetail.revenueType)) {
				setTitleText("其他支出编辑");
			}
		}
		addSaveButton();
	}

	private RevenueEditFragment getFragment() {
		return fragment;
	}
}
