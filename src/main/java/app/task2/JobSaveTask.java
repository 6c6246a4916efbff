/*
 * Posts an EditJobRequest to "/job/saveOrUpdate" and reports the outcome through a ResponseResult
 * whose payload type is Void. The caller sets the request with setRequest before running the task.
 * doInBackground sends it with the stored activity, and the other overrides only call the base
 * class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditJobRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 保存或更新岗位
 */
public class JobSaveTask extends BaseApiTask<Void> {
	private Activity activity;
	private EditJobRequest request;

	public JobSaveTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(EditJobRequest request) {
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
		// Stays null when ApiClient.post throws, so null is what reaches onPostExecute in that
		// case.
		ResponseResult<Void> result = null;
		try {
			// The token still carries the full generic type, so Gson builds the ResponseResult
			// wrapper itself.
			Type type = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(activity, "/job/saveOrUpdate", request, type);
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
