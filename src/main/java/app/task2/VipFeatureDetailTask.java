/*
 * Loads VIP feature details as a list, parsed into ResponseResult<List<VipFeatureDetail>>. The
 * task has no request object. doInBackground posts a null body to the feature detail endpoint
 * through ApiClient, using the activity kept from the constructor. Any exception during the call
 * is printed and the task returns null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.VipFeatureDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class VipFeatureDetailTask extends BaseApiTask<List<VipFeatureDetail>> {
	/**
	 * Kept in its own field because ApiClient.post needs the activity as its first argument.
	 */
	private Activity activity;
	
	public VipFeatureDetailTask(Activity activity, TaskListener<ResponseResult<List<VipFeatureDetail>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
	}
	@Override
	public void setListener(TaskListener<ResponseResult<List<VipFeatureDetail>>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<List<VipFeatureDetail>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<List<VipFeatureDetail>> result=null;
		try {
			// The TypeToken keeps the list's element type. Without it, Gson could not build
			// VipFeatureDetail objects.
			TypeToken<ResponseResult<List<VipFeatureDetail>>> tt = new TypeToken<ResponseResult<List<VipFeatureDetail>>>() {
			};
			Type type = tt.getType();
			// No parameters are sent, so the body argument is null.
			result = ApiClient.post(activity, "/vipFeature/queryDetail",null, type);
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	@Override
	protected void onPostExecute(ResponseResult<List<VipFeatureDetail>> result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}
