/*
 * Lists bills waiting for inventory intake by posting an InventoryListWaitInventoryInBillRequest
 * to the pending-bill list endpoint. The reply is parsed into a ResponseResult wrapping a
 * CommonRowsResult of WaitInventoryInBillDetail. The caller creates the task, calls setRequest,
 * and then runs it. doInBackground reads the request, posts it through ApiClient with the stored
 * activity, and returns the parsed reply, or null if the call throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryListWaitInventoryInBillRequest;
import com.jalvonex.supercarstore.model.WaitInventoryInBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class WaitInventoryInBillListTask extends BaseApiTask<CommonRowsResult<WaitInventoryInBillDetail>> {
	/**
	 * Query body for the list call. It is read only in doInBackground, so it must be assigned
	 * before the task runs, or null is posted.
	 */
	private InventoryListWaitInventoryInBillRequest request;
	private Activity activity;
	
	public WaitInventoryInBillListTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(InventoryListWaitInventoryInBillRequest request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>>> listener) {
		super.setListener(listener);
	}
		
	@Override
	protected ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>> result = null;
		try {
			
			// An anonymous TypeToken subclass is needed so that Gson sees both CommonRowsResult
			// and its WaitInventoryInBillDetail element type, which erasure would otherwise drop.
			TypeToken<ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>>> tt = new TypeToken<ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>>>() {};
			Type type = tt.getType();
			result = ApiClient.post(activity,"/inventoryIn/listWaitInventoryInBillV7_1_0",request,type);
		} catch (Exception e) {
            e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>> result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
