/*
 * Sends a scan login. The UserScanLoginRequest given to setRequest is posted to the user scan
 * login path, and the reply is parsed as a ResponseResult with a Void payload. The remaining
 * overrides only delegate to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.UserScanLoginRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class UserScanLoginTask extends BaseApiTask<Void> {

	private Activity mActivity;
	/**
	 * Null until setRequest runs; doInBackground reads it only at execution time.
	 */
	private UserScanLoginRequest request;

	public UserScanLoginTask(Activity activity,
			TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	public void setRequest(UserScanLoginRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<Void> result = null;
		try {
			// A TypeToken is needed because the generic ResponseResult type cannot be expressed as
			// a class literal.
			Type mType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(mActivity, "/user/scanLogin", request, mType);
		} catch (Exception e) {
			// Any exception is printed and swallowed, which leaves a null result for the caller.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
