/*
 * Posts the UpdateFunctionSettingRequest from setRequest to /workBench/updateFunctionSetting. The
 * server's reply is decoded as a list of SubFunctionItem, so the caller gets that list from the
 * same call that sends the update. If the post throws, the error is printed and the result is
 * null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.model.UpdateFunctionSettingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class UpdateFunctionSettingTask extends BaseApiTask<List<SubFunctionItem>> {
	// 声明变量
	private Activity activity;
	private UpdateFunctionSettingRequest request;

	public UpdateFunctionSettingTask(Activity mActivity, TaskListener<ResponseResult<List<SubFunctionItem>>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(UpdateFunctionSettingRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<SubFunctionItem>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<SubFunctionItem>> doInBackground(String... params) {
		super.doInBackground(params);

		ResponseResult<List<SubFunctionItem>> result = null;
		try {
			// The TypeToken keeps List<SubFunctionItem>, so Gson builds SubFunctionItem elements
			// instead of generic maps.
			Type type = new TypeToken<ResponseResult<List<SubFunctionItem>>>() {
			}.getType();
			// setRequest must run before the task; otherwise null is passed as the body.
			result = ApiClient.post(activity, "/workBench/updateFunctionSetting", request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<SubFunctionItem>> result) {
		super.onPostExecute(result);
	}

	/**
	 * Progress updates pass straight through to the base class.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
