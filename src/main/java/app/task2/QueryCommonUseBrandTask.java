/*
 * Builds a QueryCommonUseBrandRequest whose maintenance item id is the first execute argument,
 * posts it to "/commonUseBrand/query", and returns a CommonUseBrandInfo inside a ResponseResult.
 * Each run creates its own request, so the caller only passes the id to execute. The activity
 * stored at construction is the context for ApiClient.post.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.CommonUseBrandInfo;
import com.jalvonex.supercarstore.model.request.QueryCommonUseBrandRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 获取常用品牌列表
 */
public class QueryCommonUseBrandTask extends BaseApiTask<CommonUseBrandInfo> {
	private Activity activity;

	public QueryCommonUseBrandTask(Activity activity, TaskListener<ResponseResult<CommonUseBrandInfo>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CommonUseBrandInfo>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CommonUseBrandInfo> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CommonUseBrandInfo> result = null;
		// Created outside the try, so running with no arguments makes params[0] throw before the
		// handler is reached.
		QueryCommonUseBrandRequest mQueryCommonUseBrandRequest = new QueryCommonUseBrandRequest();
		mQueryCommonUseBrandRequest.setMaintenanceItemId(params[0]);
		try {
			Type type = new TypeToken<ResponseResult<CommonUseBrandInfo>>() {
			}.getType();
			result = ApiClient.post(activity, "/commonUseBrand/query", mQueryCommonUseBrandRequest, type);
		} catch (Exception e) {
			// Errors from the post are printed, and null is returned.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<CommonUseBrandInfo> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
