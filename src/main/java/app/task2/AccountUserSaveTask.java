/*
 * Saves an account user on the server in the background and hands the decoded reply to the base
 * task. Call setRequest before running the task. doInBackground chooses the add or edit endpoint
 * from whether the request has an account user id, posts the request through ApiClient and returns
 * the ResponseResult.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditAccountUserRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 添加or编辑用户
 */
public class AccountUserSaveTask extends BaseApiTask<Void> {
	private Activity activity;
	private EditAccountUserRequest request;

	public void setRequest(EditAccountUserRequest request) {
		this.request = request;
	}

	public AccountUserSaveTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	public void setListener(TaskListener< ResponseResult< Void > > listener) {
		super.setListener(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected ResponseResult< Void > doInBackground(String... params) {
		super.doInBackground(params);
		
		
		String subUrl ;
		// An empty or null accountUserId means a new user and goes to /accountUser/add; any
		// non-empty id goes to /accountUser/edit. The request is read here, outside the try, so
		// setRequest must have been called first.
		if (TextUtils.isEmpty(request.accountUserId))
			subUrl = "/accountUser/add";
		else
			subUrl = "/accountUser/edit";
		
		ResponseResult< Void > result = null;
		try {
			Type type = new TypeToken< ResponseResult< Void >>() {}.getType();
			// Any exception is printed and swallowed, so the method then returns null.
			result = ApiClient.post(activity, subUrl , request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult< Void > result) {
		super.onPostExecute(result);
	}

}
