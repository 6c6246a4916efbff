/*
 * Hosts a SourceTypeEditFragment for creating or editing a business source and adds a 保存 slot that
 * calls the fragment's save. The title stays 新增业务来源 unless a SourceTypeInfo extra is present,
 * which switches it to 编辑业务来源; the extra is only checked for presence here.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.SourceTypeEditFragment;
import com.jalvonex.supercarstore.model.SourceTypeInfo;

/**编辑业务来源*/
public class EditSourceTypeAct extends TitleWithLeftIconFragAct{
	private Activity activity;
	private String title = "新增业务来源";
	/**
	 * The same instance the base class displays, so the save click acts on what the user edited.
	 */
	private SourceTypeEditFragment fragment = new SourceTypeEditFragment();

	private void addSaveButton() {
		LinearLayout slotLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_slot, null);
		TextView slot = (TextView) slotLinearLayout.findViewById(R.id.tv_slot_layout);
		slot.setText("保存");
		slot.setVisibility(View.VISIBLE);
		// The listener sits on the TextView, so only taps on the text itself trigger save.
		slot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragment().save();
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
	protected void initView() {
		super.initView();
		activity = this;
		SourceTypeInfo info = (SourceTypeInfo) getIntent().getSerializableExtra("SourceTypeInfo");
		if (info != null)
			setTitleText("编辑业务来源");
		addSaveButton();
	}
	private SourceTypeEditFragment getFragment() {
		return fragment;
	}
}
