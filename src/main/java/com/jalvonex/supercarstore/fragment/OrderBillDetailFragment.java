/*
 * Reads a bill code from the host activity's intent and fetches that bill's detail with an
 * OrderBillNotifyTask once the view is built. It then fills five text views with the result.
 * initView runs findViews before init, so the views exist by the time the task's callback calls
 * bindDetail. A successful response that carries a detail object also posts an EventBus message,
 * while a failed or null response shows a toast instead.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.task2.OrderBillNotifyTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.OrderBillDetail;
import com.jalvonex.supercarstore.model.OrderBillDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

public class OrderBillDetailFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = OrderBillDetailFragment.class
			.getSimpleName();
	private Activity activity;
	private TextView userNameView;
	private TextView payerView;
	private TextView paidAmountView;
	private TextView billContentView;
	private TextView billCodeView;
	
	private void init(){
		// An absent or empty extra ends init here, so no request is sent and the views keep their
		// layout text.
		String billCode = activity.getIntent().getStringExtra("billCode");
		if(TextUtils.isEmpty(billCode)){
			return;
		}
		OrderBillNotifyTask task = null;
		OrderBillDetailRequest request = new OrderBillDetailRequest();
		request.billCode = billCode;
		task = new OrderBillNotifyTask(activity, new TaskListener<ResponseResult<OrderBillDetail>>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... parameters) {
			}

			@Override
			public void onPostExecute(ResponseResult<OrderBillDetail> result) {
				boolean isSuccess = false;
				// This default message covers only a null result. A non-null result replaces it
				// with the server's msg, which is what the toast shows on failure.
				String msg = activity.getString(R.string.notify_failed_feed_back);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						isSuccess = true;
						// A successful result with no detail object still sets isSuccess, so
						// nothing is bound, no event is posted and no toast appears.
						if (result.resultObject != null) {
							EventMessage em = new EventMessage();
							em.setAction("vip_feature_bought_success");
							EventBus.getDefault().post(em);
							bindDetail(result.resultObject);
						}
					}
				}
				if (!isSuccess) {
					ToastUtils.showSampleToast(activity, msg);
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
	
	private void bindDetail(OrderBillDetail detail){
		userNameView.setText(detail.userName);
		payerView.setText(detail.payer);
		paidAmountView.setText("¥" + detail.paidAmount);
		billContentView.setText(detail.billContent);
		billCodeView.setText(detail.billCode);
	}
	
	private void findViews(View view){
		userNameView = (TextView) view.findViewById(R.id.user_name_view);
		payerView = (TextView) view.findViewById(R.id.payer_view);
		paidAmountView = (TextView) view.findViewById(R.id.paid_amount_view);
		billContentView = (TextView) view.findViewById(R.id.bill_content_view);
		billCodeView = (TextView) view.findViewById(R.id.bill_code_view);
	}
	
	private void setListener(){
		
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_order_bill_detail;
	}

	@Override
	protected void initView(View container) {
		// The activity is cached first because init, bindDetail's caller and the task callback all
		// read it.
		activity = getActivity();
		findViews(container);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
	}

}
