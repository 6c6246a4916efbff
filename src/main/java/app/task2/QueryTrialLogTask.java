/*
 * Reads the trial record from "/trial/queryTrialLog" and parses it into a TrialInfo. The post
 * carries a null body, so construction and execute are all that is required. The result goes to
 * onPostExecute and then to the superclass, or null if the call throws.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.TrialInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class QueryTrialLogTask extends BaseApiTask<TrialInfo> {

	private Activity activity;

	public QueryTrialLogTask(Activity activity,
			TaskListener<ResponseResult<TrialInfo>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<TrialInfo>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<TrialInfo> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<TrialInfo> result = null;
		String url = "/trial/queryTrialLog";
		try {
			// This type token lets Gson create a TrialInfo for the generic payload.
			Type receiveType = new TypeToken<ResponseResult<TrialInfo>>() {
			}.getType();
			result = ApiClient.post(activity, url,
					null, receiveType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<TrialInfo> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
