/*
 * Fetches a configuration from /ossService/getAssetConf and returns it as an OssBasicConfigResult.
 * Unlike the tasks here that take a request through a setter, this one builds a fresh OssRequest
 * on each run, so callers only construct the task and run it.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.OssBasicConfigResult;
import com.jalvonex.supercarstore.model.OssRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class OssBasicConfigTask extends BaseApiTask<OssBasicConfigResult> {
	// 声明变量
	private Activity activity;

	public OssBasicConfigTask(Activity mActivity, TaskListener<ResponseResult<OssBasicConfigResult>> listener) {
		super(mActivity, listener);

		activity = mActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<OssBasicConfigResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<OssBasicConfigResult> doInBackground(String... params) {
		super.doInBackground(params);

		OssRequest request = new OssRequest();
		// appType is fixed to "0" on every call, and params are not consulted.
		request.appType = "0";

		ResponseResult<OssBasicConfigResult> result = null;
		try {
			Type type = new TypeToken<ResponseResult<OssBasicConfigResult>>() {
			}.getType();
			// Any exception is printed and the method returns null, so the listener must handle a
			// null result.
			result = ApiClient.post(activity, "/ossService/getAssetConf",request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<OssBasicConfigResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
