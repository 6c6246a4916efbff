/*
 * Loads one revenue record's detail by posting a SaveRevenueRequest to the revenue detail
 * endpoint, and parses the answer into ResponseResult<FindRevenueDetail>. setRequest must run
 * before the task executes, because doInBackground reads the request field at that point. It posts
 * the request with the constructor's Activity as context.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FindRevenueDetail;
import com.jalvonex.supercarstore.model.SaveRevenueRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 查询收支详情
 */
public class FindRevenueDetailTask extends BaseApiTask<FindRevenueDetail>{
	
	private Activity activity;
	private SaveRevenueRequest request;
	
	public FindRevenueDetailTask(Activity activity,TaskListener<ResponseResult<FindRevenueDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	public void setRequest(SaveRevenueRequest request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	public void setListener(TaskListener<ResponseResult<FindRevenueDetail>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<FindRevenueDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<FindRevenueDetail> result = null;
		try {
			// The TypeToken subclass preserves the generic reply type so the payload becomes a
			// FindRevenueDetail.
			Type listType = new TypeToken<ResponseResult<FindRevenueDetail>>(){}.getType();
			result = ApiClient.post(activity, "/revenue/revenueDetail", request, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<FindRevenueDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
