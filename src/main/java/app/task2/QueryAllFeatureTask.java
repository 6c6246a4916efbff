/*
 * Posts a null body to "/feature/queryAllFeatureUsingStateV4_2_0" and returns a
 * QueryAllFeatureResult wrapped in a ResponseResult. The task keeps no request state and ignores
 * its execute arguments, so it runs with just the activity and listener given to the constructor.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.QueryAllFeatureResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class QueryAllFeatureTask extends BaseApiTask<QueryAllFeatureResult> {
	private Activity activity;

	public QueryAllFeatureTask(Activity activity, TaskListener<ResponseResult<QueryAllFeatureResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<QueryAllFeatureResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<QueryAllFeatureResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<QueryAllFeatureResult> result = null;
		try {
			// The anonymous TypeToken keeps the generic ResponseResult<QueryAllFeatureResult> type
			// at runtime for Gson.
			Type type = new TypeToken<ResponseResult<QueryAllFeatureResult>>() {
			}.getType();
			result = ApiClient.post(activity, "/feature/queryAllFeatureUsingStateV4_2_0", null, type);
		} catch (Exception e) {
			// An exception leaves result null; only its stack trace is printed.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The result, null included, goes to the base class unchanged.
	 */
	@Override
	protected void onPostExecute(ResponseResult<QueryAllFeatureResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
