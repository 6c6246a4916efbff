/*
 * Shows the detail of one member card record in a RechargeDetailFragment and lets the user print
 * it as a receipt. initView stores the activity reference, then reads the MemberRecordDetail
 * intent extra to pick the title and add a print button; without that extra neither happens. The
 * printer reaches the fragment separately, through onDeviceReady from the print base class. Both
 * the print button and an OK result for request code 1 or 2 call the fragment's printReceipt.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RechargeDetailFragment;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.State;

public class MemberRechargeDetailAct extends LakalaPrintBaseAct implements View.OnClickListener {
	public static final String TAG = MemberRechargeDetailAct.class.getSimpleName();
	private static String title = "充值明细";
	/**
	 * Created along with the activity and returned from getContentFragment, so the print button,
	 * onDeviceReady and onActivityResult all act on this same instance.
	 */
	private RechargeDetailFragment detailFragment = new RechargeDetailFragment();
	private Activity activity;

	private void addPrintButton(){
		LinearLayout view = (LinearLayout) LayoutInflater.from(MemberRechargeDetailAct.this).inflate(R.layout.bottom_menu_button, null);
		TextView textView = (TextView) view.findViewById(R.id.menuButton);
		textView.setText("打印");
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detailFragment.printReceipt();
			}
		});
		setSlotView(view, 0, true);
	}

	private void updateTitle(){
		// Relies on the activity field having been set in initView before this runs.
		MemberRecordDetail detail = (MemberRecordDetail) activity.getIntent().getSerializableExtra("MemberRecordDetail");
		if(detail == null){
			return;
		}
		State state = detail.operationTypeOption;
		// Only an operation type value of "0" gives the open-card title; a null type or any other
		// value, e.g. "1", falls through to the recharge title.
		if(state != null && "0".equals(state.getValue())){// 开卡
			setTitleText("开卡明细");
		}
		else {//充值
			setTitleText("充值明细");
		}
		// The print button is added only when the detail extra exists, since the early return
		// above skips this line.
		addPrintButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	public void onDeviceReady(AidlDeviceService service) {
		try {
			// getPrinter is a remote service call and can throw RemoteException; in that case the
			// fragment is not given a printer here.
			AidlPrinter printer = AidlPrinter.Stub.asInterface(service.getPrinter());
			if(detailFragment != null){
				detailFragment.setPrinter(printer);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored; request codes 1 and 2 both lead to the same reprint.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		if(requestCode == 2){
			detailFragment.printReceipt();
		}
		if(requestCode == 1){
			detailFragment.printReceipt();
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initView() {
		super.initView();
		activity = MemberRechargeDetailAct.this;
		updateTitle();
	}
}
