/*
 * Reports a rescue as finished by posting a RescueRequest to /rescue/finish in the background. The
 * reply carries no payload, so the result type is ResponseResult of Void. The method returns null
 * if the post throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RescueRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class RescueFinishTask extends BaseApiTask < Void > {
	private Activity activity;
	/**
	 * Must be set through setRequest before the task runs, and it is posted unchanged.
	 */
	private RescueRequest request;

	public void setRequest(RescueRequest request) {
		this.request = request;
	}

	public RescueFinishTask(Activity activity ,
			TaskListener< ResponseResult< Void > > listener) {
		super(activity , listener);
		this.activity = activity;
	}

	@Override
	public void setListener(TaskListener < ResponseResult < Void >> listener) {
		super.setListener(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected ResponseResult< Void > doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult< Void > result = null;
		try {
			Type type = new TypeToken< ResponseResult< Void >>() {
			}.getType();
			result = ApiClient.post(activity , "/rescue/finish" , request , type);
		} catch (Exception e) {
			// The error is only printed, so callers see a null result.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult< Void > result) {
		super.onPostExecute(result);
	}
}
