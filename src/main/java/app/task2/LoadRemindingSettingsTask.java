/*
 * Loads the reminder settings: doInBackground posts with a null request object and returns the
 * reply as a ResponseResult holding a list of RemindingSetting. The task therefore has no setter
 * and uses params only to pass them to the superclass.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RemindingSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class LoadRemindingSettingsTask extends BaseApiTask<List<RemindingSetting>> {
	
	private Activity activity;

	public LoadRemindingSettingsTask(Activity activity, TaskListener<ResponseResult<List<RemindingSetting>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<RemindingSetting>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<RemindingSetting>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<List<RemindingSetting>> res = null;
		try {
			// The anonymous subclass records List<RemindingSetting>, so the element type survives
			// erasure.
			Type type = new TypeToken<ResponseResult<List<RemindingSetting>>>() {}.getType();
			res = ApiClient.post(activity, "/reminding/querySettingV5_4_0", null, type);
		} catch (Exception e) {
			// Errors leave res null, and that null is what the task returns.
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<RemindingSetting>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
