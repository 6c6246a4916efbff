/*
 * Retrieves storeroom inventory detail rows for an InventoryRequest and returns them as a
 * CommonRowsResult wrapped in a ResponseResult. The request is set with setRequest before
 * execution. doInBackground posts it to /inventory/listInventoryInDetail, decodes the reply with
 * the captured generic type and returns it, or returns null if the call throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.StoreRoomInventoryDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class InventoryListTask extends BaseApiTask< CommonRowsResult < StoreRoomInventoryDetail >> {
	private Activity activity;
	/**
	 * Posted as the request body unchanged, so it must be set before the task runs.
	 */
	private InventoryRequest request;

	public void setRequest(InventoryRequest request) {
		this.request = request;
	}

	public InventoryListTask(Activity activity , 
			TaskListener< ResponseResult< CommonRowsResult< StoreRoomInventoryDetail >>> listener) {
		super(activity , listener);
		this.activity = activity;
	}

	@Override
	public void setListener(TaskListener < ResponseResult < CommonRowsResult < StoreRoomInventoryDetail >>> listener) {
		super.setListener(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ResponseResult < CommonRowsResult < StoreRoomInventoryDetail >> doInBackground(String... params) {
		ResponseResult < CommonRowsResult < StoreRoomInventoryDetail >> result = null;
		try {
			// The two-level generic type must be kept whole so the rows decode as
			// StoreRoomInventoryDetail.
			Type type = new TypeToken< ResponseResult < CommonRowsResult < StoreRoomInventoryDetail >>>() {}.getType();
			result = ApiClient.post(activity , "/inventory/listInventoryInDetail" , request , type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult < CommonRowsResult < 
			StoreRoomInventoryDetail >> result) {
		super.onPostExecute(result);
	}

}
