/*
 * Looks up common-use brand data for an item. The QueryCommonUseBrandRequest given to the setter
 * is posted to the find-by-item endpoint. The reply is read as a ResponseResult whose payload is a
 * plain String, and any exception turns the result into null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.QueryCommonUseBrandRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CommonUseBrandTask extends
		BaseApiTask<String> {
	private Activity activity;
	private QueryCommonUseBrandRequest queryCommonUseBrandRequest;

	public CommonUseBrandTask(Activity activity,
							  TaskListener<ResponseResult<String>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	/**
	 * doInBackground sends whatever this field holds when it runs, so set it before execution.
	 */
	public void setQueryCommonUseBrandRequest(QueryCommonUseBrandRequest queryCommonUseBrandRequest) {
		this.queryCommonUseBrandRequest = queryCommonUseBrandRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<String>> listener) {
		super.setListener(listener);
	}

	/**
	 * Goes straight to the post without first calling super.doInBackground.
	 */
	@Override
	protected ResponseResult<String> doInBackground(
			String... params) {
		ResponseResult<String> result = null;
		try {
			// Even for a String payload, the TypeToken is what keeps ResponseResult's type
			// argument at runtime.
			Type contentType = new TypeToken<ResponseResult<String>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/commonUseBrand/findByItemId", queryCommonUseBrandRequest, contentType);
		} catch (Exception e) {
            // Failures are printed and swallowed, so null is returned.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<String> result) {
		super.onPostExecute(result);
	}

}
