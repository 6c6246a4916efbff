/*
 * Posts a null body to "/vipFeature/reminding" and returns the reply as a ResponseResult holding a
 * String. No request object or execute arguments are used, so the task needs only its activity and
 * listener.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class VipRemindingTask extends BaseApiTask<String> {
	private Activity activity;

	public VipRemindingTask(Activity activity, TaskListener<ResponseResult<String>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<String>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<String> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<String> result = null;
		try {
			// The TypeToken is needed even for a String payload, because the type argument of
			// ResponseResult is erased at runtime.
			Type type = new TypeToken<ResponseResult<String>>() {
			}.getType();
			result = ApiClient.post(activity, "/vipFeature/reminding", null, type);
		} catch (Exception e) {
			// On an exception the trace is printed, and null is returned.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<String> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
