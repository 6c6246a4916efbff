/*
 * Changes the user's password: doInBackground builds a ModifyPwdRequest from the string arguments
 * given to the task and posts it, returning a ResponseResult<Void>. There is no setRequest, so all
 * input comes from params.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ModifyPwdRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ChangePasswordTask extends BaseApiTask<Void> {

	private Activity activity;

	public ChangePasswordTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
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
		super.doInBackground(params);

		ModifyPwdRequest request = new ModifyPwdRequest();
		// params needs at least three entries in the order current, new, confirm. With fewer
		// entries this line throws ArrayIndexOutOfBoundsException outside the try block, so that
		// exception is not caught here.
		request.password = params[0];// password
		request.newPwd = params[1];// newPwd
		request.confirmPwd = params[2];// confirmPwd

		ResponseResult<Void> res = null;
		try {
			Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
			// Any failure inside the try leaves res null.
			res = ApiClient.post(activity, "/user/changePwd", request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
