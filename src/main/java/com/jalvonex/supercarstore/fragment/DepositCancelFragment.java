/*
 * Voids a deposit using the deposit details and client id from the host activity's intent and a
 * reason typed by the user, sent through an InvalidDepositTask. initView must run first, because
 * it sets hostActivity, finds the views and loads the intent extras that cancelDeposit depends on.
 * On success the client's detail screen opens and the host activity finishes. On failure a toast
 * shows the server message, or a default text when there is no result.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.model.InvalidDepositRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import org.android.tools.Toast.ToastUtils;

import app.task2.InvalidDepositTask;

public class DepositCancelFragment extends BaseProgressFragment {
	public static final String TAG = DepositCancelFragment.class.getSimpleName();
	private LinearLayout progressLayout;
	private EditText reasonInput;
	private Activity hostActivity;
	private DepositDetail depositDetail;
	private String clientId;
	private String cancelReason;

	public DepositCancelFragment() {

	}

	private void findViews(View view) {
		progressLayout = (LinearLayout) view.findViewById(R.id.progressLayout);
		reasonInput = (EditText) view.findViewById(R.id.reasonInput);
	}

	/**
	 * Stores the typed text in cancelReason as a side effect, and buildInvalidRequest later reads
	 * that field; an empty field shows a short toast and returns false.
	 */
	private Boolean validateReason() {
		cancelReason = reasonInput.getText().toString();
		if (TextUtils.isEmpty(cancelReason)) {
			Toast.makeText(hostActivity, "请输入作废原因", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private InvalidDepositRequest buildInvalidRequest() {
		InvalidDepositRequest request = new InvalidDepositRequest();
		request.depositBillId = depositDetail.depositBillId;
		request.cancelReason = cancelReason; 
		request.depositType = "0";
		return request;
	}

	/**
	 * The reason is checked before depositDetail, so an empty field prompts the user even when no
	 * deposit was passed in; when depositDetail is null nothing is sent, which keeps
	 * buildInvalidRequest from dereferencing it.
	 */
	public void cancelDeposit() {
		if (!validateReason()) {
			return;
		}
		if (depositDetail == null) {
			return;
		}
		InvalidDepositTask task = new InvalidDepositTask(hostActivity,
				new TaskCallback<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {
						progressLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						progressLayout.setVisibility(View.GONE);
						// success stays false unless the server reports success, so a null result
						// shows the default text and a failed result shows result.msg.
						boolean success = false;
						String text = "作废失败";
						if (result != null) {
							text =result.msg;
							if (result.success) {
								success = true;

								ToastUtils.showSampleToast(hostActivity,
										"作废成功");
								
								ActivityNavigator.openClientDetailById(hostActivity, clientId);
								hostActivity.finish();
							}
						}

						if (!success) {
							ToastUtils.showSampleToast(hostActivity, text);
						}
					}
				});
		task.setRequest(buildInvalidRequest());
		task.execute();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_deposit_cancel;
	}

	public void init() {
		// Either extra may be absent; a missing DepositDetail leaves depositDetail null, and
		// cancelDeposit then returns without sending anything.
		depositDetail = (DepositDetail) hostActivity.getIntent().getSerializableExtra("DepositDetail");
		clientId = hostActivity.getIntent().getStringExtra("ClientId");
	}

	@Override
	protected void initView(View view) {
		hostActivity = getActivity();
		findViews(view);
		init();
	}

}
