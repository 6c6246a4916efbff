/*
 * Posts an InventoryRequest to "/purchaseOutBill/inventoryOut" and returns the reply parsed as
 * ResponseResult<PurchaseOutDetail>. The request is supplied through setRequest before execution.
 * The lifecycle overrides only call their superclass versions.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 采购退货单出库
 */
public class InventoryOutTask extends BaseApiTask<PurchaseOutDetail> {

	/**
	 * ListStoreRoomInventoryTask uses the same request type but posts it to a different path. This
	 * field is null unless setRequest ran.
	 */
	private InventoryRequest request;
	
	private Activity activity;

	public InventoryOutTask(Activity context, TaskListener<ResponseResult<PurchaseOutDetail>> listener) {
		super(context, listener);
		activity = context;
	}

	public void setRequest(InventoryRequest request) {
		this.request = request;
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<PurchaseOutDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<PurchaseOutDetail> doInBackground(String... params) {
		super.doInBackground(params);
		// Returned as null whenever the TypeToken construction or ApiClient.post throws.
		ResponseResult<PurchaseOutDetail> responseData=null;
		// The anonymous TypeToken keeps PurchaseOutDetail inside the ResponseResult type at
		// runtime.
		try {
			// 获取出库单类型
			Type sType = new TypeToken<ResponseResult<PurchaseOutDetail>>() {}.getType();
			responseData = ApiClient.post(activity, "/purchaseOutBill/inventoryOut", request, sType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	@Override
	protected void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
