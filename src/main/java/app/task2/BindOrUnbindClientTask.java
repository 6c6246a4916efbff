/*
 * Binds a car to a client or unbinds it by posting the same request to one of two endpoints.
 * Callers set the request and the bind flag before running the task. The response carries no
 * payload, and a failed post gives null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BindOrUnbindClientRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class BindOrUnbindClientTask extends BaseApiTask<Void> {
	// 声明变量
	private Activity activity;
	private BindOrUnbindClientRequest request;
	/**
	 * The field defaults to false, so the task unbinds unless setBind(true) or a direct assignment
	 * runs first.
	 */
	public boolean bind;//true：绑定  false：解绑

	public BindOrUnbindClientTask(Activity mActivity, TaskListener<ResponseResult<Void>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public void setRequest(BindOrUnbindClientRequest request) {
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
		// When bind is true the path is /client/bindCar, and when false it is /client/unbindCar;
		// the request body is the same either way.
		String path = bind?"/client/bindCar":"/client/unbindCar";
		ResponseResult<Void> result = null;
		try {
			Type type = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(activity, path,request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}
}
