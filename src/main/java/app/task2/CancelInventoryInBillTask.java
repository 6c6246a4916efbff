/*
 * Sends a cancel request for an inventory-in bill. The request stored by setCancelInventoryRequest
 * is posted to the purchase cancel endpoint. The payload type is Void, so the reply is parsed only
 * for its ResponseResult wrapper and carries no data object.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CancelInventoryInBillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 销单
 */
public class CancelInventoryInBillTask extends BaseApiTask<Void> {
	private Activity activity;
	private CancelInventoryInBillRequest cancelInventoryRequest;

	public CancelInventoryInBillTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	/**
	 * doInBackground reads this field when it runs, so it has to be set before the task executes.
	 */
	public void setCancelInventoryRequest(CancelInventoryInBillRequest cancelInventoryRequest) {
		this.cancelInventoryRequest = cancelInventoryRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}

	/**
	 * Posts directly, without calling super.doInBackground first, unlike most sibling tasks here.
	 */
	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		ResponseResult<Void> result = null;
		try {
			// Even with a Void payload, the anonymous TypeToken subclass is needed so the generic
			// ResponseResult type survives erasure.
			Type contentType = new TypeToken<ResponseResult<Void>>() {}.getType();
			result = ApiClient.post(activity, "/purchase/cancelInventoryInBill", cancelInventoryRequest, contentType);
		} catch (Exception e) {
            // Any exception is printed and swallowed, leaving null as the returned result.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}

}
