/*
 * Queries the change records of a member card. The QueryChangeDetailRequest from the setter is
 * posted to the member card bill endpoint, and the reply is parsed into
 * ResponseResult<MemberChangeDetail>. Calls run in this order: constructor, setter, execute.
 * doInBackground then reads the stored request and returns the parsed result or null, which
 * onPostExecute passes to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberChangeDetail;
import com.jalvonex.supercarstore.model.QueryChangeDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class MemberChangeDetailTask extends
		BaseApiTask<MemberChangeDetail> {
	private Activity activity;
	private QueryChangeDetailRequest queryChangeDetailRequest;

	public MemberChangeDetailTask(Activity activity,
								  TaskListener<ResponseResult<MemberChangeDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	/**
	 * Read only in doInBackground, so it must be set before the task executes.
	 */
	public void setQueryChangeDetailRequest(QueryChangeDetailRequest queryChangeDetailRequest) {
		this.queryChangeDetailRequest = queryChangeDetailRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<MemberChangeDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<MemberChangeDetail> doInBackground(
			String... params) {
		super.doInBackground(params);
		ResponseResult<MemberChangeDetail> result = null;
		try {
			// Captures ResponseResult<MemberChangeDetail> as a full generic Type, since erasure
			// would drop the type argument.
			Type contentType = new TypeToken<ResponseResult<MemberChangeDetail>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/member/queryMemberCardBill", queryChangeDetailRequest, contentType);
		} catch (Exception e) {
            // Any exception is printed and swallowed, so null is returned.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<MemberChangeDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
