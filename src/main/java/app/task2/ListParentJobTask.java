/*
 * Fetches all parent job types: doInBackground posts with a null request object and returns the
 * reply parsed as a ResponseResult list of JobParent. No input is needed beyond the Activity and
 * listener given to the constructor.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.JobParent;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取所有父工种
 *
 */
public class ListParentJobTask extends BaseApiTask<List<JobParent>> {

	/**
	 * Used only as the context argument of ApiClient.post.
	 */
	private Activity activity;

	public ListParentJobTask(Activity activity, TaskListener<ResponseResult<List<JobParent>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<JobParent>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<JobParent>> doInBackground(String... params) {
		// params are handed to the superclass but are not used for the request itself.
		super.doInBackground(params);

		ResponseResult<List<JobParent>> res = null;
		try {
			Type type = new TypeToken<ResponseResult<List<JobParent>>>() {}.getType();
			res = ApiClient.post(activity, "/job/listParentJob", null, type);
		} catch (Exception e) {
			// The exception is only printed, and the task then returns null.
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<JobParent>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
