/*
 * Screen for choosing vehicles to bind, built around one car-binding fragment. Its 确定 button in
 * the title slot asks the fragment to bind the selected cars. The back action asks for
 * confirmation before the screen is left.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BindCarFragment;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

/**
 * 选择连接车辆
 */
public class QueryCheckConnectCarsAct extends TitleWithLeftIconFragAct{
	private String title = "关于客户车辆";
	private BindCarFragment fragment;
	/**
	 * 添加确定按钮
	 */
	private void addConfirmButton() {
		LinearLayout ll_btns = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ll_btn_add, null);
		TextView tv_add = (TextView) ll_btns.findViewById(R.id.tv_add);
		tv_add.setText("确定");
		ll_btns.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.bindSelectedCars();
			}
		});
		setSlotView(ll_btns, 0, true);
	}

	private void updateTitle() {
		addConfirmButton();
	}
	
	private ConfirmDialog<Void> dialog;
	private ConfirmDialog.ConfirmListener<Void> listener = new ConfirmDialog.ConfirmListener<Void>() {

		@Override
		public void onConfirm(Void... doNotCare) {
			finish();
		}

		@Override
		public void onCancelClick() {

		}
	};
	
	public QueryCheckConnectCarsAct() {
		this.fragment = new BindCarFragment();
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getActTitle() {
		return title;
	}
	
	@Override
	protected void initView() {
		super.initView();
		updateTitle();
	}
	
	@Override
	protected void goBack() {
		if (dialog == null) {
			dialog = new ConfirmDialog<Void>(this, "确定要退出？", listener, new Void[0]);
			dialog.setMessage("确定放弃编辑？");
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
