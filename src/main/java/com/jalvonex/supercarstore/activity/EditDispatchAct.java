/*
 * Shows a DispatchTechnicianFragment for assigning technicians, titled 派工 or, when a
 * DispatchDetailResult extra is passed, 改派. The 批量选择 slot sets the selecting flag and opens the
 * technician picker with the fragment's current selection. For REQUEST_SELECT_TECHNICIAN,
 * onActivityResult then applies the returned SelectTechnicianResult to all technicians when the
 * flag is set, or to the row given by the position extra otherwise. The flag is cleared on any
 * non-OK result and after each applied result.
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
import com.jalvonex.supercarstore.fragment.DispatchTechnicianFragment;
import com.jalvonex.supercarstore.model.DispatchDetailResult;
import com.jalvonex.supercarstore.model.SelectTechnicianResult;

public class EditDispatchAct extends TitleWithLeftIconFragAct implements
		View.OnClickListener {
	public final static String TAG = EditDispatchAct.class.getSimpleName();

	/**
	 * Request code that onActivityResult matches for technician-picker results.
	 */
	public static int REQUEST_SELECT_TECHNICIAN = 5555;
	public static int REQUEST_BATCH_SELECT = 8888;
	public static int REQUEST_CODE_EDIT_DISPATCH = 5557;

	private Activity activity;
	private DispatchTechnicianFragment fragment = new DispatchTechnicianFragment();
	private static String title = "派工";
	private DispatchDetailResult detail;
	/**
	 * True from a batch-button click until the next picker result; decides whether a result goes
	 * to all rows or to one position.
	 */
	private boolean selecting;
	private TextView batchButton;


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
		if (resultCode != RESULT_OK) {
			// Clearing here means a cancelled batch pick can't turn a later single-row pick into a
			// batch apply.
			selecting = false;
			return;
		}
		if (requestCode == REQUEST_SELECT_TECHNICIAN) {
			if (data == null)
				return;

			SelectTechnicianResult selectTechnicianResult = (SelectTechnicianResult) data
					.getSerializableExtra("SelectTechnicianResult");
			// Defaults to 0 when the picker returns no position, so a single-row result without
			// that extra lands on the first row.
			int position = data.getIntExtra("position", 0);
			if (selectTechnicianResult == null)
				return;
			if (selecting) {
				// 在此处应该是对所有的转派
				fragment.applyTechnicians(selectTechnicianResult);
				selecting = false;
			} else {
				fragment.setTechniciansAt(position, selectTechnicianResult);
				selecting = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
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
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
	}

	private void updateTitle() {
		// Kept in a field; its presence alone switches the title to 改派.
		detail = (DispatchDetailResult) activity.getIntent().getSerializableExtra("DispatchDetailResult");
		if (detail != null) {
			setTitleText("改派");
		}
		addBatchSelectButton();
	}

	private void addBatchSelectButton() { // 添加“批量选择”按钮
		LinearLayout slotLinearLayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.layout_slot, null);
		batchButton= (TextView) slotLinearLayout
				.findViewById(R.id.tv_slot_layout);
		batchButton.setText("批量选择");


		// The listener is on the whole slot layout rather than the inner TextView, so a tap
		// anywhere in the slot opens the picker.
		slotLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecting = true;
				// Passes 0 and the fragment's current selection to the picker.
				ActivityNavigator.openSelectTechnicians(activity,
						0,
						fragment.getSelectedTechnicians());
			}
		});
		setSlotView(slotLinearLayout, 0,true);
	}
}
