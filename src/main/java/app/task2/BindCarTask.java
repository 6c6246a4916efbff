/*
 * Sends a customer car-binding request to "/client/bindCar" and returns a ResponseResult with no
 * payload to the base task. Construct the task with an Activity and a listener, call setRequest,
 * then execute. doInBackground reads the request field when it runs, so the request must be set
 * before then.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BindCarRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 客户绑定车辆
 * 
 */
public class BindCarTask extends BaseApiTask<Void> {

	/**
	 * Stays null until setRequest is called. Whatever it holds when doInBackground runs is posted
	 * as the body.
	 */
	private BindCarRequest request;
	private Activity activity;

	public BindCarTask(Activity activity,
			TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(BindCarRequest request) {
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
		ResponseResult<Void> result = null;
		String url = "/client/bindCar";
		try {
			// The anonymous TypeToken subclass keeps the full generic type ResponseResult<Void>.
			// Gson needs it because erasure would drop the Void argument.
			Type receiveType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(activity, url,
					request, receiveType);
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
