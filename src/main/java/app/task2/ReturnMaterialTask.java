/*
 * Submits a material return. doInBackground posts the ReturnMaterialRequest stored by setRequest
 * to the inventory-in return material path and parses the reply as a ResponseResult with a Void
 * payload. The string arguments are not used for the request.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ReturnMaterialRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ReturnMaterialTask extends BaseApiTask<Void> {

	private Activity mActivity;
	/**
	 * Must be set with setRequest before execution; otherwise null is sent as the request.
	 */
	private ReturnMaterialRequest request;

	public ReturnMaterialTask(Activity activity,
			TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	public void setRequest(ReturnMaterialRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<Void> result = null;
		try {
			Type mType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(mActivity, "/inventoryIn/returnMaterialV6_3_0", request, mType);
		} catch (Exception e) {
			// A failed call or parse is printed, and the caller receives null rather than a
			// ResponseResult.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
