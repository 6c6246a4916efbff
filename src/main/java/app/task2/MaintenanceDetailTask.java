/*
 * Queries maintenance details. The MaintenanceRequest set by setRequest is posted to the
 * maintenance query path, and the reply is parsed into a ResponseResult of MaintenanceDetail.
 * setRequest must come before execution, because doInBackground reads the field at that point and
 * ignores its string arguments.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MaintenanceDetail;
import com.jalvonex.supercarstore.model.MaintenanceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class MaintenanceDetailTask extends BaseApiTask<MaintenanceDetail> {

	private Activity mActivity;
	/**
	 * Null until setRequest runs; the value is passed to ApiClient.post without checks.
	 */
	private MaintenanceRequest request;

	public MaintenanceDetailTask(Activity activity,
			TaskListener<ResponseResult<MaintenanceDetail>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	public void setRequest(MaintenanceRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<MaintenanceDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<MaintenanceDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<MaintenanceDetail> result = null;
		try {
			// The TypeToken keeps the generic parameter MaintenanceDetail available at runtime for
			// parsing.
			Type mType = new TypeToken<ResponseResult<MaintenanceDetail>>() {
			}.getType();
			result = ApiClient.post(mActivity, "/maintenance/queryMaintenanceInstructionsAndRecommendItemsV8_12_0", request, mType);
		} catch (Exception e) {
			// Exceptions are printed, and the method falls through to return null.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<MaintenanceDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
