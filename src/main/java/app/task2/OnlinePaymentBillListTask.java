/*
 * Loads a page of online payment bills. An OrderListRequest set via setRequest is posted, and the
 * reply comes back as ResponseResult<BasePagingResult<OrderDetail>>. This task does not override
 * onProgressUpdate, and its doInBackground posts without first calling the superclass hook.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BasePagingResult;
import com.jalvonex.supercarstore.model.OrderDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.OrderListRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

//电子账单列表
public class OnlinePaymentBillListTask extends BaseApiTask<BasePagingResult<OrderDetail>> {
	private Activity activity;
	/**
	 * Read in doInBackground; the post goes out with null if setRequest was not called first.
	 */
	private OrderListRequest request;
	public OnlinePaymentBillListTask(Activity activity, TaskListener<ResponseResult<BasePagingResult<OrderDetail>>> listener) {
		super(activity,listener);
		this.activity = activity;
	}

	public void setRequest(OrderListRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<BasePagingResult<OrderDetail>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<BasePagingResult<OrderDetail>> doInBackground(String... params) {
		ResponseResult<BasePagingResult<OrderDetail>> response = null;
		try {
			// The TypeToken subclass records BasePagingResult<OrderDetail>, so the paging data is
			// built with OrderDetail items.
			Type type = new TypeToken<ResponseResult<BasePagingResult<OrderDetail>>>() {
			}.getType();
			response = ApiClient
			.post(activity, "/onlinePaymentBill/list", request, type);
		} catch (Exception e) {
			// Any exception is printed and the method returns null.
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(ResponseResult<BasePagingResult<OrderDetail>> result) {
		super.onPostExecute(result);
	}


}
