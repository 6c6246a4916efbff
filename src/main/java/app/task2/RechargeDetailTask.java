/*
 * Fetches recharge and consumption details for a member. A QueryRechargeDetailRequest given by
 * setRequest is posted, and the answer returns as ResponseResult<RechargeDetailResult>. Call
 * setRequest before running the task, because the field is read inside doInBackground.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.QueryRechargeDetailRequest;
import com.jalvonex.supercarstore.model.RechargeDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

//充值消费信息
public class RechargeDetailTask extends BaseApiTask<RechargeDetailResult> {
	private Activity activity;
	/**
	 * Null until setRequest runs; in that case ApiClient.post receives null as the body.
	 */
	private QueryRechargeDetailRequest request;

	public RechargeDetailTask(Activity activity, TaskListener<ResponseResult<RechargeDetailResult>> listener) {
		super(activity,listener);
		this.activity = activity;
	}

	/**
	 * Stores only the reference, so any edits made to the object before the post are sent too.
	 */
	public void setRequest(QueryRechargeDetailRequest request) {
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	public void setListener(TaskListener<ResponseResult<RechargeDetailResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<RechargeDetailResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<RechargeDetailResult> response = null;
		try {
			// The TypeToken subclass keeps RechargeDetailResult as the type argument at runtime.
			Type type = new TypeToken<ResponseResult<RechargeDetailResult>>() {
			}.getType();
			response = (ResponseResult<RechargeDetailResult>) ApiClient
			.post(activity, "/member/queryRechargeDetail", request, type);
		} catch (Exception e) {
			// Exceptions are printed and swallowed, and null is returned.
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(ResponseResult<RechargeDetailResult> result) {
		super.onPostExecute(result);
        
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
