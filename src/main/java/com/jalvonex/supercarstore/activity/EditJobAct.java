/*
 * Hosts an EditJobFragment for creating or editing a job position, adds a 保存 slot whose click
 * calls the fragment's submit, and passes picker results into it. The title is 新增岗位 unless a
 * SubJob extra is present, in which case it becomes 编辑 plus that job's name. OK results with
 * request code 55 deliver a SelectShareCompanyResult and code 88 a JobParent; any other code, a
 * non-OK result, a null intent or a null extra leaves the fragment unchanged.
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
import com.jalvonex.supercarstore.fragment.EditJobFragment;
import com.jalvonex.supercarstore.model.JobParent;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;
import com.jalvonex.supercarstore.model.SubJob;

/**编辑岗位*/
public class EditJobAct extends TitleWithLeftIconFragAct{
	private Activity activity;
	private String title = "新增岗位";
	/**
	 * Single instance shown by the base class and targeted by both the save click and the result
	 * handlers.
	 */
	private EditJobFragment fragment = new EditJobFragment();

	private void addSaveButton() {
		LinearLayout slotLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_slot, null);
		TextView slot = (TextView) slotLinearLayout.findViewById(R.id.tv_slot_layout);
		slot.setText("保存");
		slot.setVisibility(View.VISIBLE);
		slot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragment().submit();
			}
		});
		setSlotView(slotLinearLayout,0,true);
	}
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 55) { // 选择公司返回
			if (data == null)
				return;
			SelectShareCompanyResult result = (SelectShareCompanyResult) data
					.getSerializableExtra("SelectShareCompanyResult");
			if (result != null)
				getFragment().setSelectedCompanies(result);
		} else if (requestCode == 88) { //选择上级岗位返回
			if (data == null)
				return;
			JobParent jobParent = (JobParent) data
					.getSerializableExtra("JobParent");
			if (jobParent != null)
				getFragment().setParentJob(jobParent);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// Only SubJob switches to edit mode; without it the default title from getDefaultTitle
		// remains.
		SubJob subJob = (SubJob) getIntent().getSerializableExtra("SubJob");
		if (subJob != null) {
			setTitleText("编辑" + subJob.name);
		}
		addSaveButton();
	}

	private EditJobFragment getFragment() {
		return fragment;
	}
}
