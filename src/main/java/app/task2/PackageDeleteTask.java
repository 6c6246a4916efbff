/*
 * Builds a QueryPackageRequest from the first execute argument as its packageId and posts it to
 * "/package/delete", with Void as the payload type of the ResponseResult. No setter is needed,
 * since the request is rebuilt inside doInBackground on each run.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.QueryPackageRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class PackageDeleteTask extends BaseApiTask<Void> {
	private Activity activity;

	public PackageDeleteTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<Void> result = null;
		// Built before the try block, so execute must be given the package id as its first
		// argument; reading params[0] is not covered by the handler below.
		QueryPackageRequest request = new QueryPackageRequest();
		request.packageId = params[0];
		try {
			Type type = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(activity, "/package/delete", request, type);
		} catch (Exception e) {
			// Failures from the post are printed, and the method returns null.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
