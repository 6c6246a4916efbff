/*
 * Voids an inventory in/out bill: doInBackground posts the InventoryRequest set through setRequest
 * and returns the parsed ResponseResult<Void>. setRequest must run before the task executes, and
 * the other overrides only delegate to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 作废单据
 */
public class InvalidateInOutBillTask extends BaseApiTask<Void> {

	private Activity activity;
	// request param
	private InventoryRequest request;

	public InvalidateInOutBillTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	/**
	 * Replaces any earlier request, so the last value set before execution is the one sent.
	 */
	public void setRequest(InventoryRequest request) {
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

		ResponseResult<Void> res = null;
		try {
			Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
			// The request field is passed to ApiClient.post as-is.
			res = ApiClient.post(activity, "/inventory/invalidInAndOutBill", request, type);
		} catch (Exception e) {
			// Errors are swallowed after printing, so the result is null on failure.
			e.printStackTrace();
		}
		return res;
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
