/*
 * Hosts an EmployeeEditFragment inside the shared titled-fragment activity. The fragment is built
 * when the activity is constructed, and getContentFragment hands back that same instance, so the
 * title-bar save tap and every picker result reach the form that is on screen. initView picks the
 * title from the isEdit extra and installs the save text in slot 0 of the title bar.
 * onActivityResult first discards anything that is not RESULT_OK, then routes by request code to
 * one setter per picker type.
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
import com.jalvonex.supercarstore.fragment.EmployeeEditFragment;
import com.jalvonex.supercarstore.model.CompanyListDetailInfo;
import com.jalvonex.supercarstore.model.SelectCompanyGroupNodeResult;
import com.jalvonex.supercarstore.model.SelectJobOrDepartmentListResult;
import com.jalvonex.supercarstore.model.SelectRoleListResult;

import app.util3.ClickThrottle;

/**
 * Screen for adding or editing a chain employee. The form lives in EmployeeEditFragment; this activity
 * only passes picker results and the title-bar save tap on to it.
 */
public class EditChainEmployeeAct extends TitleWithLeftIconFragAct{
	private Activity activity;
	/**
	 * Built at construction and returned by getContentFragment, so the displayed fragment is the
	 * same object every setter below writes to.
	 */
	private EmployeeEditFragment fragment = new EmployeeEditFragment();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers return here before the request code is looked at, so they
		// never touch the form.
		if (resultCode!=RESULT_OK) {
			return;
		}
		// Request code 22 returns a CompanyListDetailInfo plus a position; the company extra is
		// forwarded as read, without a null check of its own.
		if (requestCode==22) {
			if (data == null) {
				return;
			}
			CompanyListDetailInfo company = (CompanyListDetailInfo) data.getSerializableExtra("CompanyListDetailInfo");
    		// A missing position extra reads as 0, so the fragment then gets index 0.
    		int pos = data.getIntExtra("position", 0);
    		fragment.setChainCompany(company,pos);
			
		}else if (requestCode==55) {
			if (data == null) {
				return;
			}
			SelectRoleListResult roles = (SelectRoleListResult) data.getSerializableExtra("SelectRoleListResult");
			int pos = data.getIntExtra("position", 0);
	    	if (roles != null) {
	    		fragment.setChainRoles(roles, pos);
			}
		}
		else if (requestCode==66) {
			if (data == null) {
				return;
			}
			SelectJobOrDepartmentListResult jobs = (SelectJobOrDepartmentListResult) data.getSerializableExtra("SelectJobOrDepartmentListResult");
			int pos = data.getIntExtra("position", 0);
	    	if (jobs != null) {
	    		fragment.setChainJobs(jobs, pos);
			}
		}
		else if (requestCode==88) {
			if (data == null) {
				return;
			}
			SelectJobOrDepartmentListResult departments = (SelectJobOrDepartmentListResult) data.getSerializableExtra("SelectJobOrDepartmentListResult");
			int pos = data.getIntExtra("position", 0);
	    	if (departments != null) {
	    		fragment.setChainDepartments(departments, pos);
			}
		}else if (requestCode==99) {	
			if (data == null) {
				return;
			}
			SelectCompanyGroupNodeResult groups = (SelectCompanyGroupNodeResult) data.getSerializableExtra("SelectCompanyGroupNodeResult");
	    	if (groups != null) {
	    		fragment.setCompanyGroups(groups);
			}    		
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// A missing extra defaults to false, so add mode is the fallback when the caller says
		// nothing.
		boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
		if (isEdit) {
			setTitleText("编辑员工");
		}
		addSaveButton();
	}
	
	/**
	 * Inflates the shared title-substitute layout with no parent and places it in slot 0; the
	 * click listener is on the text view, not on the whole row.
	 */
	private void addSaveButton() {
		LayoutInflater inflater = LayoutInflater.from(EditChainEmployeeAct.this);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.common_title_substitute, null);
        TextView centerTextView = (TextView) root.findViewById(R.id.tv_click_text);
        centerTextView.setText("保存");
        centerTextView.setVisibility(View.VISIBLE);
        centerTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// save runs only when ClickThrottle.isRapidClick returns false, so a tap judged
				// too quick after the last one is dropped.
				if(!ClickThrottle.isRapidClick())fragment.save();
			}
		});
        setSlotView(root, 0, true);
	}
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		// Add-mode title; initView calls setTitleText for the edit case instead of changing this
		// value.
		return "新增员工";
	}
}
