/*
 * Hosts GoodsItemSearchFragment and puts an add control in the title bar. That control opens the
 * cloud goods list with the fragment's current search text and the quickAddItemPos extra taken
 * from the starting intent.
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
import com.jalvonex.supercarstore.fragment.GoodsItemSearchFragment;

public class AddGoodsItemSearchAct extends TitleWithLeftIconFragAct {
	private static String TITLE = "添加项目";
	public static int ADD_ITEM_REQUEST_CODE = 1005;
	public static int EDIT_ITEM_REQUEST_CODE = 1006;
	private Activity activity;
	private int quickAddItemPos;

	/**
	 * The listener handed to the fragment has an empty onAdd, so the fragment's add notifications
	 * cause nothing in this activity.
	 */
	private GoodsItemSearchFragment fragment = new GoodsItemSearchFragment(new OnItemAddListener() {

		@Override
		public void onAdd() {

		}
	});

	private void addAddButton() {
		LinearLayout llSave = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_text_save, null);
		TextView tv = (TextView) llSave.findViewById(R.id.tv_title_text);
		tv.setText("新增");
		llSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, so the goods list opens with whatever is typed at that
				// moment.
				String searchKey=fragment.getSearchText();
				ActivityNavigator.openAddCloudGoodsList(activity,null,true, quickAddItemPos,searchKey);
			}
		});
		setSlotView(llSave, 0, true);
	}

	private void updateTitle() {
		// Stored in a field that the add listener reads on each click; a missing extra gives 0.
		quickAddItemPos=activity.getIntent().getIntExtra("quickAddItemPos",0);
		addAddButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getTitleName() {
		return TITLE;
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
	}

	/**
	 * Returned results are ignored and super is not called.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {}

	/**
	 * The callback type that GoodsItemSearchFragment's constructor accepts.
	 */
	public static interface OnItemAddListener {
		public void onAdd();
	}
}
