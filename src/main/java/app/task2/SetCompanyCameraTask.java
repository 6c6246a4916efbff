/*
 * Posts a SetCompanyCameraRequest to "/camera/setCompanyCamera" and returns a ResponseResult typed
 * with Void, so no result object is expected beyond the ResponseResult. The request must be set
 * before the task runs. The other overrides defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.SetCompanyCameraRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 为企业配置摄像头
 */
public class SetCompanyCameraTask extends BaseApiTask<java.lang.Void> {
	/**
	 * Null until setRequest is called. doInBackground posts whatever this holds when it runs.
	 */
	private SetCompanyCameraRequest request;
	private Activity activity;

	public SetCompanyCameraTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
		super(context, listener);
		this.activity = context;
	}

	/**
	 * Call before starting the task, as the value is read during the background step.
	 */
	public void setRequest(SetCompanyCameraRequest request) {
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
			// The TypeToken captures ResponseResult<Void> in full so that ApiClient.post knows the
			// reply type.
			Type type = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(activity, "/camera/setCompanyCamera", request, type);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> response) {
		super.onPostExecute(response);
	}

}
