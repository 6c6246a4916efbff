/*
 * Saves a work station through one endpoint that handles both create and update, and returns a
 * ResponseResult with no payload. The request given to setRequest is posted as is, so it must be
 * set before the task runs; otherwise null is passed to ApiClient.post.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.AddOrEditWorkStationRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class AddOrEditWorkStationTask extends BaseApiTask<Void> {
	// 声明变量
	private Activity activity;
	private AddOrEditWorkStationRequest request;

	public AddOrEditWorkStationTask(Activity mActivity, TaskListener<ResponseResult<Void>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(AddOrEditWorkStationRequest request) {
		this.request = request;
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
		ResponseResult<Void> result = null;
		try {
			// The anonymous TypeToken subclass keeps ResponseResult<Void> at runtime, so the reply
			// can be decoded even though erasure drops generic types.
			Type type = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(activity, "/workStation/saveOrUpdate",request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}
}
