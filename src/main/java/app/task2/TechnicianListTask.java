/*
 * Fetches the staff list for dispatch orders. It takes no request object and posts a null body to
 * the technician list endpoint. The reply is parsed as a ResponseResult carrying an ArrayList of
 * Creator, or the result is null if the call throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Creator;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 派工单人员列表
 */
public class TechnicianListTask extends BaseApiTask<ArrayList<Creator>> {
	private Activity activity;

	/**
	 * Only the activity and listener are taken, since no part of this query is configurable.
	 */
	public TechnicianListTask(Activity activity, TaskListener<ResponseResult<ArrayList<Creator>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ArrayList<Creator>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ArrayList<Creator>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<ArrayList<Creator>> result = null;
		try {
			// Keeps the nested ArrayList<Creator> type argument inside ResponseResult for
			// ApiClient.post.
			Type contentType = new TypeToken<ResponseResult<ArrayList<Creator>>>() {
			}.getType();
			// The body is null; neither the params passed to execute nor any field goes into this
			// call.
			result = ApiClient
					.post(activity, "/dispatch/listTechnicians", null, contentType);
		} catch (Exception e) {
            // On failure the trace is printed and null is returned.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<ArrayList<Creator>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
