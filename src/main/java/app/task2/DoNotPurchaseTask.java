/*
 * Sends a DoNotPurchaseRequest to "/purchase/doNotPurchase" and reports only the server's
 * ResponseResult envelope, because the payload type is Void. Store the request with
 * setDoNotPurchaseRequest before the task runs. doInBackground reads the field when it runs and
 * posts whatever it holds.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DoNotPurchaseRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class DoNotPurchaseTask extends BaseApiTask<Void> {

	/**
	 * Body for the post; null until the setter is called.
	 */
	private DoNotPurchaseRequest doNotPurchaseRequest;
	private Activity activity;

	public DoNotPurchaseTask(Activity activity, TaskListener<ResponseResult<Void>> listener){
		super(activity,listener);
		this.activity = activity;
	}

	public void setDoNotPurchaseRequest(DoNotPurchaseRequest doNotPurchaseRequest) {
		this.doNotPurchaseRequest = doNotPurchaseRequest;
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
		
		ResponseResult<Void> result = null;
		try{
			// Void gives Gson no typed payload to build, so callers get the envelope alone.
			Type type = new TypeToken<ResponseResult<Void>>(){}.getType();	
			String url = "/purchase/doNotPurchase";
			result = ApiClient.post(activity, url, doNotPurchaseRequest, type);
		}catch(Exception e){
			// A thrown exception is only logged and null is returned. The return value alone
			// cannot distinguish a network failure from a parse failure.
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		// Passes the result through; it can be null after a caught exception.
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
