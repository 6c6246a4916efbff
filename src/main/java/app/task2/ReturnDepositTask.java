/*
 * Requests return of a deposit by posting a ReturnDepositRequest to the deposit return endpoint.
 * The reply is parsed as a ResponseResult with no typed payload. The caller constructs the task,
 * calls setRequest, and then runs it. doInBackground reads the request at that point, posts
 * through ApiClient, and returns null if an exception occurs.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ReturnDepositRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ReturnDepositTask extends BaseApiTask<Void> {
	/**
	 * Post body, read only when doInBackground runs. If setRequest was skipped, null is sent.
	 */
	private ReturnDepositRequest request;
	private Activity activity;
	
	public ReturnDepositTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	public void setRequest(ReturnDepositRequest request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
	}
	@Override
	public void setListener(TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<Void> result=null;
		try {
			// Captures ResponseResult<Void> as a full Type for Gson deserialization, which a class
			// literal cannot express.
			TypeToken<ResponseResult<Void>> tt = new TypeToken<ResponseResult<Void>>() {
			};
			Type type = tt.getType();
			result = ApiClient.post(activity, "/deposit/returnDeposit", request, type);
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}
