/*
 * Posts the ShouQianBaPayRequest given through setRequest to "/bill/shouQianBaPay" and returns the
 * parsed ShouQianBaPayResult inside a ResponseResult. Callers build the task with an activity and
 * listener, set the request, then run it. The remaining overrides only call through to the base
 * class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ShouQianBaPayRequest;
import com.jalvonex.supercarstore.model.ShouQianBaPayResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class BillShouQianBaPayTask extends BaseApiTask<ShouQianBaPayResult> {
	private Activity activity;
	/**
	 * Stays null until setRequest is called; doInBackground posts whatever it holds at run time.
	 */
	private ShouQianBaPayRequest request;

	public BillShouQianBaPayTask(Activity activity, TaskListener<ResponseResult<ShouQianBaPayResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(ShouQianBaPayRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ShouQianBaPayResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ShouQianBaPayResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<ShouQianBaPayResult> result = null;
		try {
			// A TypeToken subclass is used because a plain class literal cannot carry the
			// ResponseResult type argument past erasure.
			Type type = new TypeToken<ResponseResult<ShouQianBaPayResult>>() {
			}.getType();
			result = ApiClient.post(activity, "/bill/shouQianBaPay", request, type);
		} catch (Exception e) {
			// A thrown exception is only printed, which leaves result null; that null is what
			// onPostExecute then receives.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<ShouQianBaPayResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
