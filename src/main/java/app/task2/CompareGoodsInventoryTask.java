/*
 * Runs an inventory comparison: doInBackground posts the CompareGoodsInventoryRequest given to
 * setRequest and parses the reply as a ResponseResult wrapping a list of InventoryGoodsItem.
 * setRequest has to come before execution, since the field is read only when doInBackground runs.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CompareGoodsInventoryRequest;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 盘点Task
 */
public class CompareGoodsInventoryTask extends BaseApiTask<List<InventoryGoodsItem>> {
	/**
	 * Kept so it can be passed to ApiClient.post as the context.
	 */
	private Activity activity;
	// request param
	private CompareGoodsInventoryRequest request;

	public CompareGoodsInventoryTask(Activity activity, TaskListener<ResponseResult<List<InventoryGoodsItem>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(CompareGoodsInventoryRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<InventoryGoodsItem>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<InventoryGoodsItem>> doInBackground(String... params) {
		super.doInBackground(params);

		ResponseResult<List<InventoryGoodsItem>> res = null;
		try {
			// The TypeToken carries the nested List<InventoryGoodsItem> type, which a plain class
			// literal cannot express, so the element type reaches ApiClient.post.
			Type type = new TypeToken<ResponseResult<List<InventoryGoodsItem>>>() {}.getType();
			res = ApiClient.post(activity, "/inventory/compareGoodsInventory", request, type);
		} catch (Exception e) {
			// On any exception res stays null, so a null result means the call failed.
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<InventoryGoodsItem>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
