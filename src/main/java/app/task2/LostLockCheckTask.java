/*
 * Asks the server whether a lock has been lost by posting a LockInfoRequest to the concurrency
 * check endpoint. The reply is parsed as ResponseResult<Void>, so no typed payload is read and any
 * answer lies in the wrapper itself. The request must be set with setRequest before the task runs.
 * An exception in the post yields null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class LostLockCheckTask extends BaseApiTask<Void> {
	/**
	 * Set through setRequest and read in doInBackground. If it is left unset, null is posted.
	 */
	private LockInfoRequest request;
	private Activity activity;
	
	public LostLockCheckTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	public void setRequest(LockInfoRequest request){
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
			// Keeps the generic ResponseResult<Void> type for Gson, since a class literal would
			// drop the type argument.
			TypeToken<ResponseResult<Void>> tt = new TypeToken<ResponseResult<Void>>() {
			};
			Type type = tt.getType();
			result = ApiClient.post(activity, "/concurrency/isLostLock", request, type);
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
