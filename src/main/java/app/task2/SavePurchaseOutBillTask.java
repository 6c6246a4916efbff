/*
 * Creates or edits a supplier outbound bill. The endpoint is chosen from a separately supplied
 * PurchaseOutDetail, while an AddPurchaseOutBillRequest is posted as the body. Call both setters
 * before execute: setDetail decides add versus edit, and setRequest supplies what is sent. The
 * server's PurchaseOutDetail reply is returned to the base task.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddPurchaseOutBillRequest;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 添加/修改供应商出库单
 * 
 */
public class SavePurchaseOutBillTask extends
		BaseApiTask<PurchaseOutDetail> {

	private AddPurchaseOutBillRequest request;
	/**
	 * Used only to pick the endpoint and never sent. Its purchaseOutBillId marks an existing bill.
	 */
	private PurchaseOutDetail detail;
	private Activity activity;

	public SavePurchaseOutBillTask(Activity activity,
			TaskListener<ResponseResult<PurchaseOutDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	public void setDetail(PurchaseOutDetail detail) {
		this.detail = detail;
	}

	public void setRequest(AddPurchaseOutBillRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<PurchaseOutDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<PurchaseOutDetail> doInBackground(String... params) {
		ResponseResult<PurchaseOutDetail> result = null;
		String url = "/purchaseOutBill/add";
		// Example: a null detail, or an id that is null or "", keeps "/purchaseOutBill/add". An id
		// such as "42" switches to "/purchaseOutBill/edit". The request body is the same either
		// way.
		if (null!=detail&&!TextUtils.isEmpty(detail.purchaseOutBillId)) {
			url = "/purchaseOutBill/edit";
		}
		try {
			Type receiveType = new TypeToken<ResponseResult<PurchaseOutDetail>>() {
			}.getType();
			
			result = ApiClient.post(activity, url, request,
					receiveType);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
		super.onPostExecute(result);
	}
}
