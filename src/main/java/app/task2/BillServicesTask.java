/*
 * Posts the BillRequest given through setRequest to "/bill/queryBillServicesInfo" and parses the
 * reply into a ResponseResult holding an ArrayList of ReceptionBillServices. The caller builds the
 * task with an activity and listener, calls setRequest, then runs it. doInBackground reads both
 * stored fields to make the call. The other overrides only forward to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.ReceptionBillServices;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BillServicesTask extends BaseApiTask<ArrayList<ReceptionBillServices>> {
	private Activity activity;
	/**
	 * Read only in doInBackground, so setRequest has to come before the task runs.
	 */
	private BillRequest request;

	public BillServicesTask(Activity activity, TaskListener<ResponseResult<ArrayList<ReceptionBillServices>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(BillRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ArrayList<ReceptionBillServices>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ArrayList<ReceptionBillServices>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<ArrayList<ReceptionBillServices>> result = null;
		try {
			// The anonymous subclass keeps the nested generic type at runtime, so Gson can build
			// the list elements as ReceptionBillServices.
			Type type = new TypeToken<ResponseResult<ArrayList<ReceptionBillServices>>>() {
			}.getType();
			result = ApiClient.post(activity, "/bill/queryBillServicesInfo", request, type);
		} catch (Exception e) {
			// An exception is only printed, so the method returns null instead of a
			// ResponseResult.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<ArrayList<ReceptionBillServices>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
