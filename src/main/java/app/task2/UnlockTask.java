/*
 * Posts the LockInfoRequest given to setRequest to the unlock endpoint from doInBackground and
 * returns the parsed ResponseResult<Void>. setRequest must be called before execution; the other
 * overrides only delegate to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 解锁
 *
 */
public class UnlockTask extends BaseApiTask<Void> {
	/**
	 * Passed to ApiClient.post as its context.
	 */
	private Activity activity;
	// request param
	private LockInfoRequest request;

	public UnlockTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	/**
	 * The last value set before the task runs is the one sent.
	 */
	public void setRequest(LockInfoRequest request) {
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
		super.doInBackground(params);

		ResponseResult<Void> res = null;
		try {
			Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
			// The request is sent exactly as set; nothing here validates it.
			res = ApiClient.post(activity, "/concurrency/unlock", request, type);
		} catch (Exception e) {
			// Any exception is only printed, which leaves res null.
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
