/*
 * Posts the MemberRecordDetailRequest from setRequest to /memberCardBill/listMemberIncome and
 * decodes the reply as a MemberRecordDetailResult. The activity is kept only to hand to
 * ApiClient.post. When the post throws, the error is printed and the task returns null instead of
 * a ResponseResult.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class MemberRecordDetailTask extends BaseApiTask<MemberRecordDetailResult> {
	// 声明变量
	private Activity activity;
	private MemberRecordDetailRequest request;

	public MemberRecordDetailTask(Activity mActivity, TaskListener<ResponseResult<MemberRecordDetailResult>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(MemberRecordDetailRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<MemberRecordDetailResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<MemberRecordDetailResult> doInBackground(String... params) {
		// The base step runs first, and its return value is discarded.
		super.doInBackground(params);

		ResponseResult<MemberRecordDetailResult> result = null;
		try {
			Type type = new TypeToken<ResponseResult<MemberRecordDetailResult>>() {
			}.getType();
			// The request is sent unchanged, so if setRequest was never called, null is passed as
			// the body to ApiClient.post.
			result = ApiClient.post(activity, "/memberCardBill/listMemberIncome",request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
		super.onPostExecute(result);
	}

	/**
	 * This only delegates to the base class, passing the progress values through unchanged.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
