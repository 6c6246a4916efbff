package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LoginRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;
import app.util3.NetworkUtils;

import java.lang.reflect.Type;

/**
 * 登录
 */

public class LoginTask extends BaseApiTask<UserInfo> {

	private Activity activity;
	/**
	 * This field is static, so every LoginTask instance shares it. setRequest on any instance
	 * replaces the request for all of them; a task copies it when it starts executing.
	 */
	public static LoginRequest request;

	private LoginRequest taskRequest;

	public LoginTask(Activity activity, TaskListener<ResponseResult<UserInfo>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(LoginRequest request) {
		LoginTask.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		taskRequest = request;
	}

	@Override
	public void setListener(TaskListener<ResponseResult<UserInfo>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<UserInfo> doInBackground(String... params) {
		super.doInBackground(params);
		// Device fields are written into this task's request before posting, overwriting any values
		// the caller set. A null request throws here, outside the try.
		taskRequest.udid = NetworkUtils.getUdid(activity);
		taskRequest.model = NetworkUtils.getModel();
		taskRequest.clientversion = NetworkUtils.getClientVersion(activity);
		ResponseResult<UserInfo> response = null;
		try {
			Type type = new TypeToken<ResponseResult<UserInfo>>() {
			}.getType();
			// Failures are printed and give null.
			response = (ResponseResult<UserInfo>) ApiClient
					.post(activity, "/user/loginMd5", taskRequest, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(ResponseResult<UserInfo> result) {
		super.onPostExecute(result);

	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
