/*
 * Posts a purchase bill and returns the server's ResponseResult carrying a PurchaseDetail. Callers
 * construct the task with an activity and a listener, call setRequest, then run it. doInBackground
 * chooses the add or edit endpoint from the request and sends the request through ApiClient. If
 * the post throws, the error is printed and the result is null.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class AddOrEditPurchaseBillTask extends BaseApiTask<PurchaseDetail> {
	// 声明变量
	private Activity activity;
	private InventoryAddPurchaseBillRequest request;

	public AddOrEditPurchaseBillTask(Activity mActivity, TaskListener<ResponseResult<PurchaseDetail>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(InventoryAddPurchaseBillRequest request) {
		this.request = request;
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
		// A null request or an empty purchaseBillId selects /purchase/add, and any non-empty id
		// selects /purchase/edit, because TextUtils.isEmpty treats null and "" alike.
		String path = (request==null||TextUtils.isEmpty(request.purchaseBillId))?"/purchase/add":"/purchase/edit";

		ResponseResult<PurchaseDetail> result = null;
		try {
			Type type = new TypeToken<ResponseResult<PurchaseDetail>>() {
			}.getType();
			// Any exception leaves result null, and that null is what the task returns.
			result = ApiClient.post(activity, path,request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<PurchaseDetail> result) {
		super.onPostExecute(result);
	}
}
