/*
 * Fetches one approval record, using the "id" string extra of the host activity's intent, and
 * shows its fields while switching between loading, retry and content panels. initView binds the
 * views, attaches the retry click handler and then starts the load. The task listener hides
 * content and retry before the request. Afterwards it shows the content panel on success, or the
 * retry panel when the result is null or unsuccessful. Tapping retry runs the same load again, and
 * any field that is empty in the result keeps whatever text the view already holds.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ApprovalListItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.ApprovalDetailTask;

/**
 * 审批详情
 */
public class ApprovalDetailFragment extends BaseProgressFragment implements View.OnClickListener {
	private final static String TAG = ApprovalDetailFragment.class.getSimpleName();
	private Activity hostActivity;
	private TextView realNameView;
	private TextView postView;
	private TextView phoneView;
	private TextView stateView;
	private TextView approvalUserView;
	private TextView requestTimeView;
	private TextView approvalTimeView;
	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;
	private LinearLayout contentLayout;

	@Override
	protected int getContentView() {
		return R.layout.fragment_approval_detail;
	}

	@Override
	protected void initView(View rootView) {
		// The host activity must be captured before init runs, because init reads its intent and
		// builds the task on it.
		this.hostActivity = this.getActivity();
		// Binding comes before setListener because setListener attaches to retryLayout, which is
		// only assigned here.
		this.bindViews(rootView);
		this.setListener();

		this.init();
	}

	/**
	 * The id is read again on every call, so a retry requests the same record with a new task
	 * instance.
	 */
	private void init() {
		String id = this.hostActivity.getIntent().getStringExtra("id");
		ApprovalDetailTask task = new ApprovalDetailTask(this.hostActivity,
		        new TaskListener<ResponseResult<ApprovalListItem>>() {
			        @Override
			        public void onPreExecute() {
				        // Only the loading panel stays visible while the request is in flight.
				        ApprovalDetailFragment.this.getContentLayout().setVisibility(View.GONE);
				        ApprovalDetailFragment.this.getRetryLayout().setVisibility(View.GONE);
				        ApprovalDetailFragment.this.getLoadingLayout().setVisibility(View.VISIBLE);
			        }

			        @Override
			        public void onProgressUpdate(String... values) {
			        }

			        @Override
			        public void onPostExecute(ResponseResult<ApprovalListItem> result) {
				        ApprovalDetailFragment.this.getHostActivity().getString(R.string.network_unstable);
				        boolean success = false;
				        // A null result and a result with success false both skip this block and
				        // fall through to the retry panel below.
				        if (result != null && result.success) {
					        success = true;
					        ApprovalDetailFragment.this.showDetail(result.resultObject);
					        ApprovalDetailFragment.this.getContentLayout().setVisibility(View.VISIBLE);
					        ApprovalDetailFragment.this.getRetryLayout().setVisibility(View.GONE);
					        ApprovalDetailFragment.this.getLoadingLayout().setVisibility(View.GONE);
				        }
				        if (!success) {
					        ApprovalDetailFragment.this.getRetryLayout().setVisibility(View.VISIBLE);
					        ApprovalDetailFragment.this.getLoadingLayout().setVisibility(View.GONE);
					        ApprovalDetailFragment.this.getContentLayout().setVisibility(View.GONE);
				        }
			        }
		        });
		task.execute(id);
	}

	/**
	 * Each field is written only when its value is non-empty, and the item itself is used without
	 * a null check.
	 */
	private void showDetail(ApprovalListItem approvalListItem) {
		if (!TextUtils.isEmpty(approvalListItem.realName)) {
			this.realNameView.setText(approvalListItem.realName);
		}
		if (!TextUtils.isEmpty(approvalListItem.post)) {
			this.postView.setText(approvalListItem.post);
		}
		if (!TextUtils.isEmpty(approvalListItem.phone)) {
			this.phoneView.setText(approvalListItem.phone);
		}
		if (!TextUtils.isEmpty(approvalListItem.state)) {
			// The raw state code is shown through getStateText rather than as-is.
			this.stateView.setText(this.getStateText(approvalListItem.state));
		}
		if (!TextUtils.isEmpty(approvalListItem.approvalUserRealName)) {
			this.approvalUserView.setText(approvalListItem.approvalUserRealName);
		}
		if (!TextUtils.isEmpty(approvalListItem.requestTime)) {
			this.requestTimeView.setText(approvalListItem.requestTime);
		}
		if (!TextUtils.isEmpty(approvalListItem.approvalTime)) {
			this.approvalTimeView.setText(approvalListItem.approvalTime);
		}
		TextUtils.isEmpty(approvalListItem.state);
	}

	private void bindViews(View rootView) {
		this.loadingLayout = rootView.findViewById(R.id.loading_layout);
		this.retryLayout = rootView.findViewById(R.id.retry_layout);
		this.contentLayout = rootView.findViewById(R.id.content_layout);
		this.approvalTimeView = rootView.findViewById(R.id.approval_time_textview);
		this.requestTimeView = rootView.findViewById(R.id.request_time_textview);
		this.approvalUserView = rootView.findViewById(R.id.approval_user_textview);
		this.stateView = rootView.findViewById(R.id.state_textview);
		this.phoneView = rootView.findViewById(R.id.phone_textview);
		this.postView = rootView.findViewById(R.id.post_textview);
		this.realNameView = rootView.findViewById(R.id.realName_textview);
	}

	/**
	 * Maps "0" to pending review, "1" to approved and "2" to rejected. Any other code, for example
	 * "3", leaves text as "" and so blanks the state view.
	 */
	private String getStateText(String state) {
		String text = "";
		if ("0".equals(state)) {
			text = "待审核";
		} else if ("1".equals(state)) {
			text = "审核通过";
		} else if ("2".equals(state)) {
			text = "审核不通过";
		}
		return text;
	}

	private void setListener() {
		// Tapping the retry panel reruns init, which rereads the id and starts a fresh task.
		this.retryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApprovalDetailFragment.this.init();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	private LinearLayout getContentLayout() {
		return this.contentLayout;
	}

	private LinearLayout getRetryLayout() {
		return this.retryLayout;
	}

	private LinearLayout getLoadingLayout() {
		return this.loadingLayout;
	}

	private Activity getHostActivity() {
		return this.hostActivity;
	}
}
