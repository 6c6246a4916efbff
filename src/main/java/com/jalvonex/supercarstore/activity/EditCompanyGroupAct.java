/*
 * Wraps a CompanyGroupEditFragment. A TreeNode under the Node extra of the starting intent
 * switches the title to the edit text; otherwise the static add title stays. Picker results come
 * back through onActivityResult: request code 55 supplies a parent TreeNode and 66 a
 * SelectShareCompanyResult, each passed to its own fragment setter. The save text in the title bar
 * calls fragment.save directly.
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
import com.jalvonex.supercarstore.fragment.CompanyGroupEditFragment;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;

import tree.TreeNode;

public class EditCompanyGroupAct extends TitleWithLeftIconFragAct{
	/**
	 * Add-mode title; initView replaces it when a Node extra is present.
	 */
	private static String title="新增管辖门店组";
	private Activity activity;
	private CompanyGroupEditFragment fragment=new CompanyGroupEditFragment();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode!=RESULT_OK) {
			return;
		}
		// Both branches return on a null intent and skip the setter on a null extra, so an OK
		// result with no data changes nothing.
		if (requestCode==55) {
			if (data == null) {
				return;
			}
			// Read under the same Node key that initView reads from the starting intent, here
			// holding the chosen parent.
			TreeNode node = (TreeNode) data.getSerializableExtra("Node");
			if (node != null) {
				fragment.setParentGroup(node);
			}
		}else if(requestCode==66){
			if (data == null) {
				return;
			}
			SelectShareCompanyResult result = (SelectShareCompanyResult) data.getSerializableExtra("SelectShareCompanyResult");
			if (result != null) {
				fragment.setSelectedCompanies(result);
			}
		}
	}
	@Override
	protected void initView() {
		super.initView();
		activity=this;
		Intent intent=getIntent();
		TreeNode node = (TreeNode) intent.getSerializableExtra("Node");
		if (node!=null) {
			setTitleText("编辑管辖门店组");
		}
		addSaveButton();
	}
	
	private void addSaveButton() {
		LayoutInflater inflater = LayoutInflater.from(EditCompanyGroupAct.this);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.common_title_substitute, null);
        TextView centerTextView = (TextView) root.findViewById(R.id.tv_click_text);
        centerTextView.setText("保存");
        centerTextView.setVisibility(View.VISIBLE);
        // The listener sits on the text view only, so taps elsewhere in the inflated row do
        // nothing.
        centerTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No ClickThrottle check here; each tap calls save.
				fragment.save();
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
		return title;
	}
	
}
