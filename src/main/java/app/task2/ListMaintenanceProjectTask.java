/*
 * Retrieves the maintenance project list: doInBackground posts with null as the request object and
 * parses the reply as a ResponseResult holding a list of MaintenanceProjectBean. There is no
 * setRequest, so the task needs only construction and execution.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MaintenanceProjectBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询保养项目列表
 */

public class ListMaintenanceProjectTask extends BaseApiTask<List<MaintenanceProjectBean>> {

	private Activity activity;

	public ListMaintenanceProjectTask(Activity activity, TaskListener<ResponseResult<List<MaintenanceProjectBean>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<MaintenanceProjectBean>>> listener) {
		super.setListener(listener);
	}

	/**
	 * Does not call super.doInBackground and ignores params entirely.
	 */
	@Override
	protected ResponseResult<List<MaintenanceProjectBean>> doInBackground(String... params) {

		ResponseResult<List<MaintenanceProjectBean>> res = null;
		try {
			Type type = new TypeToken<ResponseResult<List<MaintenanceProjectBean>>>() {
			}.getType();
			// The request argument is null, so nothing from params is sent.
			res = ApiClient.post(activity, "/maintenance/list", null, type);
		} catch (Exception e) {
			// On failure res stays null and is returned as is.
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<MaintenanceProjectBean>> result) {
		super.onPostExecute(result);
	}
}
