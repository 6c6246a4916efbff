/*
 * Fetches cloud categories by posting an AddCloudCategoryRequest to the category list endpoint.
 * The reply is parsed into a ResponseResult holding a List<CloudCategory>. The caller sets the
 * request with setRequest before the task runs. doInBackground then posts it through ApiClient
 * with the stored activity and returns the parsed reply, or null when the call throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddCloudCategoryRequest;
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class CloudCategoryListTask extends BaseApiTask<List<CloudCategory>> {
	/**
	 * Read only in doInBackground. If setRequest was never called, the post goes out with a null
	 * body.
	 */
	private AddCloudCategoryRequest request;
	private Activity activity;
	
	public CloudCategoryListTask(Activity activity, TaskListener<ResponseResult<List<CloudCategory>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	public void setRequest(AddCloudCategoryRequest request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
	}
	@Override
	public void setListener(TaskListener<ResponseResult<List<CloudCategory>>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<List<CloudCategory>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<List<CloudCategory>> result=null;
		try {
			// The anonymous TypeToken subclass keeps the nested generic type. Gson can then build
			// CloudCategory elements instead of untyped maps.
			TypeToken<ResponseResult<List<CloudCategory>>> tt = new TypeToken<ResponseResult<List<CloudCategory>>>() {
			};
			Type type = tt.getType();
			result = ApiClient.post(activity, "/cloudCategory/list", request, type);
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	@Override
	protected void onPostExecute(ResponseResult<List<CloudCategory>> result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}
