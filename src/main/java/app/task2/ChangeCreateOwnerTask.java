/*
 * Posts the request set through setRequest to /company/changeCreateOwner and returns the decoded
 * ResponseResult, which has no payload. setRequest must be called before the task runs, since the
 * field starts null and is sent as is.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ChangeCreateOwnerRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ChangeCreateOwnerTask extends BaseApiTask<Void> {
	// 声明变量
	private Activity activity;
	private ChangeCreateOwnerRequest request;

	public ChangeCreateOwnerTask(Activity mActivity, TaskListener<ResponseResult<Void>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(ChangeCreateOwnerRequest request) {
		this.request = request;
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
		// The base doInBackground result is ignored, and the method's result comes only from the
		// post.
		super.doInBackground(params);

		ResponseResult<Void> result = null;
		try {
			Type type = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			// If the post throws, the stack trace is printed and the caller gets null instead of a
			// ResponseResult.
			result = ApiClient.post(activity, "/company/changeCreateOwner",request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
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
