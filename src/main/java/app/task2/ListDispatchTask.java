/*
 * Lists dispatch bills: doInBackground posts the DispatchListRequest from setRequest and parses
 * the reply as ResponseResult<DispatchBillResult>. Call setRequest before running; the listener
 * and lifecycle overrides only pass through to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DispatchBillResult;
import com.jalvonex.supercarstore.model.DispatchListRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ListDispatchTask extends BaseApiTask<DispatchBillResult> {
	
	/**
	 * Kept for ApiClient.post, which takes it as its first argument.
	 */
	private Activity activity;
	// request param
	private DispatchListRequest request;

	public ListDispatchTask(Activity activity, TaskListener<ResponseResult<DispatchBillResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(DispatchListRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<DispatchBillResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<DispatchBillResult> doInBackground(String... params) {
		// The superclass's background step runs first, before the network call.
		super.doInBackground(params);

		ResponseResult<DispatchBillResult> res = null;
		try {
			// The TypeToken keeps the DispatchBillResult type argument through erasure, so the
			// body is parsed into that class.
			Type type = new TypeToken<ResponseResult<DispatchBillResult>>() {}.getType();
			res = ApiClient.post(activity, "/dispatch/list", request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here means the post threw and the exception was only printed.
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<DispatchBillResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
