/*
 * Fetches revenue sub-type details: doInBackground posts the request field to the sub-type
 * endpoint and parses the reply as a ResponseResult holding a list of FindRevenueSubTypeDetail.
 * The listener and lifecycle overrides only pass through to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FindRevenueRequest;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class FindRevenueSubTypeTask extends BaseApiTask<List<FindRevenueSubTypeDetail>> {
	/**
	 * Passed as the context to ApiClient.post.
	 */
	private Activity activity;
	// request param
	private FindRevenueRequest request;

	public FindRevenueSubTypeTask(Activity activity, TaskListener<ResponseResult<List<FindRevenueSubTypeDetail>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<FindRevenueSubTypeDetail>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<FindRevenueSubTypeDetail>> doInBackground(String... params) {
		// The superclass's background step runs before the request is made.
		super.doInBackground(params);

		ResponseResult<List<FindRevenueSubTypeDetail>> res = null;
		try {
			// The anonymous TypeToken subclass preserves the List<FindRevenueSubTypeDetail> type
			// argument, which erasure would otherwise lose.
			Type type = new TypeToken<ResponseResult<List<FindRevenueSubTypeDetail>>>() {}.getType();
			res = ApiClient.post(activity, "/revenue/findRevenueSubType", request, type);
		} catch (Exception e) {
			// The exception is only logged; the method then returns null rather than passing the
			// error on.
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<FindRevenueSubTypeDetail>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
