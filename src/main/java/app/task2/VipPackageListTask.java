/*
 * Lists VIP feature packages. doInBackground posts to the package list path without a request
 * object and parses the reply into a ResponseResult holding a List of VipPackageInfo. No setter
 * exists for input, so only the Activity and listener from the constructor are needed before
 * running.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.VipPackageInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class VipPackageListTask extends BaseApiTask<List<VipPackageInfo>> {
	private Activity mActivity;

	public VipPackageListTask(Activity activity,TaskListener<ResponseResult<List<VipPackageInfo>>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<VipPackageInfo>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<VipPackageInfo>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<List<VipPackageInfo>> result = null;
		try {
			Type mType = new TypeToken< ResponseResult<List<VipPackageInfo>> >() {
			}.getType();
			// Null is passed as the request object, since the call takes no input from the task.
			result = ApiClient.post(mActivity, "/vipFeaturePackage/list", null,mType);
		} catch (Exception e) {
			// On failure the trace is printed and null is returned.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<VipPackageInfo>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
