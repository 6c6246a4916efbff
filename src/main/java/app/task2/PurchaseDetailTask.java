/*
 * Loads the detail of a purchase order. The InventoryRequest held in the task is posted to the
 * purchase detail endpoint, and the reply is parsed as ResponseResult<PurchaseDetail>. A failure
 * of any kind inside the call returns null to onPostExecute and the listener.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 采购单详情
 */
public class PurchaseDetailTask extends BaseApiTask<PurchaseDetail> {
	private Activity activity;
	private InventoryRequest inventoryRequest;

	public PurchaseDetailTask(Activity activity, TaskListener<ResponseResult<PurchaseDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	/**
	 * doInBackground posts whatever this field holds when it runs, so call this before execution.
	 */
	public void setInventoryRequest(InventoryRequest inventoryRequest) {
		this.inventoryRequest = inventoryRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<PurchaseDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<PurchaseDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<PurchaseDetail> result = null;
		try {
			// The anonymous TypeToken subclass keeps the PurchaseDetail type argument available at
			// runtime for ApiClient.post.
			Type contentType = new TypeToken<ResponseResult<PurchaseDetail>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/purchase/queryDetail", inventoryRequest, contentType);
		} catch (Exception e) {
            // On any exception the trace is printed and result stays null.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<PurchaseDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
