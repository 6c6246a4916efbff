/*
 * Lists other outbound inventory bills. An OtherInventoryListBillRequest set through setRequest is
 * posted, and the rows return as ResponseResult<CommonRowsResult<InventoryOutDetail>>.
 * doInBackground posts without calling the superclass hook first, and onPreExecute and
 * onPostExecute only forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryOutDetail;
import com.jalvonex.supercarstore.model.OtherInventoryListBillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

//查询其他出库列表
public class OtherInventoryListTask extends BaseApiTask<CommonRowsResult<InventoryOutDetail>> {

	private Activity activity;
	/**
	 * Held by reference and not copied, so the object's state when doInBackground runs is what
	 * gets posted; it is null if never set.
	 */
	private OtherInventoryListBillRequest request;
	public OtherInventoryListTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<InventoryOutDetail>>> listener) {
		super(activity,listener);
		this.activity = activity;
	}

	public void setRequest(OtherInventoryListBillRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CommonRowsResult<InventoryOutDetail>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CommonRowsResult<InventoryOutDetail>> doInBackground(String... params) {
		ResponseResult<CommonRowsResult<InventoryOutDetail>> response = null;
		try {
			// The anonymous TypeToken subclass carries InventoryOutDetail as the row type through
			// to ApiClient.post.
			Type type = new TypeToken<ResponseResult<CommonRowsResult<InventoryOutDetail>>>() {
			}.getType();
			response = (ResponseResult<CommonRowsResult<InventoryOutDetail>>) ApiClient
			.post(activity, "/otherInventory/list", request, type);
		} catch (Exception e) {
			// Exceptions are printed and swallowed, which leaves the return value null.
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(ResponseResult<CommonRowsResult<InventoryOutDetail>> result) {
		super.onPostExecute(result);
	}

}
