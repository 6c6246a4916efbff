/*
 * Loads and shows one member card change record. On initView it takes a bill id from the host
 * activity's intent and runs MemberChangeDetailTask with it. On success it fills the before and
 * after client, operator, paid date and remark views. The loading layout is shown while the task
 * runs, and a failure shows a toast.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.MemberChangeDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.Operator;
import com.jalvonex.supercarstore.model.QueryChangeDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.MemberChangeDetailTask;

public class ChangeDetailFragment extends BaseProgressFragment implements View.OnClickListener {
	/**
	 * Set in initView before init runs, because both the task and its listener callbacks use it as
	 * their Context.
	 */
	private Activity activity;
	private static final String TAG = ChangeDetailFragment.class.getSimpleName();
	private TextView preClientView, afterClientView, operatorView,paidDateView,remarkView;
	private LinearLayout refreshLayout, loadingLayout;

	private void findViews(View v) {
		preClientView = (TextView) v.findViewById(R.id.preClientView);
		afterClientView = (TextView) v.findViewById(R.id.afterClientView);
		operatorView = (TextView) v.findViewById(R.id.operatorView);
		paidDateView = (TextView) v.findViewById(R.id.paidDateView);
		remarkView = (TextView) v.findViewById(R.id.remarkView);
		loadingLayout = (LinearLayout) v.findViewById(R.id.loadingLayout);
		refreshLayout = (LinearLayout) v.findViewById(R.id.refreshLayout);
	}

	/**
	 * Each client view shows two lines, the name and then the phone, joined with a newline.
	 */
	private void renderDetail(MemberChangeDetail memberChangeDetail) {
		preClientView.setText(memberChangeDetail.preClientName+"\n"+memberChangeDetail.preClientPhone);
		afterClientView.setText(memberChangeDetail.afterClientName+"\n"+memberChangeDetail.afterClientPhone);
		paidDateView.setText(memberChangeDetail.paidDate);
		Operator operator = memberChangeDetail.operator;
		// When the change has no operator, operatorView is not touched and keeps whatever text it
		// already had.
		if(operator!=null){
			operatorView.setText(operator.realName);
		}
		remarkView.setText(memberChangeDetail.remark);
	}

	private void loadDetail(String memberCardBillId) {
		QueryChangeDetailRequest request = new QueryChangeDetailRequest();
		request.memberCardBillId = memberCardBillId;
		MemberChangeDetailTask task = new MemberChangeDetailTask(activity, new TaskListener<ResponseResult<MemberChangeDetail>>() {
			@Override
			public void onPostExecute(ResponseResult<MemberChangeDetail> result) {
				loadingLayout.setVisibility(View.GONE);
				boolean success = true;
				// This default text is used only when result is null. Any non-null result replaces
				// it with result.msg, even on failure.
				String msg = activity.getString(R.string.server_response_error);
				if (result != null) {
					msg = result.msg;
				}
				if (result == null || !result.success) {
					success = false;
				} else {
					success = true;
				}
				if (success) {
					refreshLayout.setVisibility(View.GONE);
					renderDetail(result.resultObject);
				} else {
					// With a null result the refresh layout stays hidden, as onPreExecute left it,
					// so only the toast is shown.
					if (result != null) {
						refreshLayout.setVisibility(View.VISIBLE);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				loadingLayout.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
			}
		});
		task.setQueryChangeDetailRequest(request);
		task.execute();
	}

	/**
	 * The serialized MemberRecordDetail extra takes priority over the plain memberCardBillId
	 * string extra. If neither is present, no request is made.
	 */
	private void init() {
		MemberRecordDetail memberRecordDetail = (MemberRecordDetail) activity.getIntent()
				.getSerializableExtra("MemberRecordDetail");
		String memberCardId = activity.getIntent().getStringExtra("memberCardBillId");
		if (memberRecordDetail != null) {
			loadDetail(memberRecordDetail.memberCardBillId);
		} else if (!TextUtils.isEmpty(memberCardId)) {
			loadDetail(memberCardId);
		}
	}

	private void setListener() {

	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_change_detail;
	}

	@Override
	protected void initView(View v) {
		// The activity has to be assigned before findViews and init, because loadDetail and its
		// listener read this field.
		activity = getActivity();
		findViews(v);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {

	}
}
