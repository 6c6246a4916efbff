/*
 * Requests revenue figures by posting the FindRevenueRequest set through setFindRevenueRequest to
 * "/revenue/findRevenueV5_2_0". The reply is parsed into ResponseResult<FindRevenueResult>. The
 * lifecycle overrides only delegate to BaseApiTask, so the required order is: construct, call the
 * setter, then run the task.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FindRevenueRequest;
import com.jalvonex.supercarstore.model.FindRevenueResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class FindRevenueTask extends BaseApiTask<FindRevenueResult> {

	/**
	 * Read when doInBackground runs, so it must be set first; otherwise null is posted.
	 */
	private FindRevenueRequest findRevenueRequest;
	private Activity activity;

	public FindRevenueTask(Activity activity, TaskListener<ResponseResult<FindRevenueResult>> listener){
		super(activity,listener);
		this.activity = activity;
	}

	public void setFindRevenueRequest(FindRevenueRequest findRevenueRequest) {
		this.findRevenueRequest = findRevenueRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<FindRevenueResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<FindRevenueResult> doInBackground(String... params) {
		// The base implementation runs first, before the request is sent.
		super.doInBackground(params);
		
		ResponseResult<FindRevenueResult> result = null;
		try{
			// The TypeToken captures ResponseResult<FindRevenueResult> at runtime, so Gson
			// deserializes the inner value as that class.
			Type type = new TypeToken<ResponseResult<FindRevenueResult>>(){}.getType();
			String url = "/revenue/findRevenueV5_2_0";
			result = ApiClient.post(activity, url, findRevenueRequest, type);
		}catch(Exception e){
			// Exceptions are printed and the null result is returned.
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<FindRevenueResult> result) {
		// The result goes to BaseApiTask unchanged.
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
