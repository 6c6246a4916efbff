/*
 * Shows the result of a payment for the bill code passed as the "billCode" intent extra. It
 * fetches the order detail through OrderBillNotifyTask. On success with a detail, it posts an
 * EventBus event with action "vip_feature_bought_success" and then fills the text fields. Failures
 * show a toast with the server message or a network error.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.OrderBillDetail;
import com.jalvonex.supercarstore.model.OrderBillDetailRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import permission.UserSession;
import app.task2.OrderBillNotifyTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

public class PaymentResultFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = PaymentResultFragment.class.getSimpleName();

	private Activity activity;

	private FrameLayout loadingFrame;
	private TextView emptyText;
	private TextView tipText;
	private LinearLayout contentLayout;
	private TextView userNameText;
	private TextView payerText;
	private TextView paidAmountText;
	private TextView billContentText;
	private TextView billCodeText;

	@Override
	protected int getContentView() {
		return R.layout.fragment_payment_result;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void findViews(View view) {
		loadingFrame = (FrameLayout) view.findViewById(R.id.loadingFrame);
		emptyText = (TextView) view.findViewById(R.id.emptyText);
		tipText = (TextView) view.findViewById(R.id.tipText);
		contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		userNameText = (TextView) view.findViewById(R.id.userNameText);
		payerText = (TextView) view.findViewById(R.id.payerText);
		paidAmountText = (TextView) view.findViewById(R.id.paidAmountText);
		billContentText = (TextView) view.findViewById(R.id.billContentText);
		billCodeText = (TextView) view.findViewById(R.id.billCodeText);
	}
	
	private void setListener() {}
	
	private void init() {
		// The content is shown at once and the loading frame is hidden, so no progress view
		// appears while the request runs.
		loadingFrame.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		Intent intent = activity.getIntent();
		String billCode = intent.getStringExtra("billCode");
		// A missing or empty bill code shows only the empty text and sends no request.
		if (TextUtils.isEmpty(billCode)) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			OrderBillDetailRequest request = new OrderBillDetailRequest();
			request.billCode = billCode;
			OrderBillNotifyTask orderBillNotifyTask = new OrderBillNotifyTask(activity, new TaskListener<ResponseResult<OrderBillDetail>>() {
				@Override
				public void onPreExecute() {}

				@Override
				public void onPostExecute(ResponseResult<OrderBillDetail> result) {
					// Used when the result is null; otherwise it is replaced by the server's msg.
					String message = activity.getString(R.string.net_error);
					boolean operateSuccess = false;
					if (result !=null) {
						message = result.msg;
						if (result.success) {
							operateSuccess = true;
                            // A success without a detail posts no event, fills nothing and shows
                            // no toast.
                            if (result.resultObject != null) {
                            	// The event is posted before the fields are filled, to the default
                            	// EventBus, for whatever subscribers listen for this action.
                            	EventMessage event = new EventMessage();
        						event.setAction("vip_feature_bought_success");
        						EventBus.getDefault().post(event);
                            	fillDetail(result.resultObject);
							}
						}
					}
					
					// The toast is shown only on failure, so success is shown only through the
					// filled fields.
					if (!operateSuccess) {
						ToastUtils.showSampleToast(activity, message);
					}
				}

				@Override
				public void onProgressUpdate(String... progress) {}
			});
			orderBillNotifyTask.setRequest(request);
			orderBillNotifyTask.execute();
		}
	}
	
	/**
	 * The tip with the user's phone number shows only when the session has user info; the bill
	 * fields are filled either way.
	 */
	private void fillDetail(OrderBillDetail orderBillDetail) {
		UserInfo userInfo = UserSession.getUserInfo();
		if (userInfo != null) {
			String phone = userInfo.phone;
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("支付成功，客户经理将电话联系您\n请保持电话 " + phone + " 畅通");
		}
		userNameText.setText(orderBillDetail.userName);
		payerText.setText(orderBillDetail.payer);
		// The amount is joined to the currency sign as is, with no formatting.
		paidAmountText.setText("¥" + orderBillDetail.paidAmount);
		billContentText.setText(orderBillDetail.billContent);
		billCodeText.setText(orderBillDetail.billCode);
	}

}
