/*
 * Posts an order bill request to the online payment bill endpoint, which notifies and queries
 * detail, and returns the parsed OrderBillDetail wrapper. setRequest stores the request before the
 * task runs, and doInBackground reads it. That method passes its params to the base version and
 * otherwise ignores them.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.OrderBillDetail;
import com.jalvonex.supercarstore.model.OrderBillDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class OrderBillNotifyTask extends BaseApiTask<OrderBillDetail> {
	/**
	 * Null until setRequest is called, and it is sent as it stands either way.
	 */
	private OrderBillDetailRequest request;
	private Activity activity;

	public OrderBillNotifyTask(Activity activity, TaskListener<ResponseResult<OrderBillDetail>> listener) {
		super(activity, listener);
		this.activity=activity;
	}

	public void setRequest(OrderBillDetailRequest request){
		this.request=request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<OrderBillDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<OrderBillDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<OrderBillDetail> responseResult = null;
		try {
			// The anonymous TypeToken subclass keeps ResponseResult<OrderBillDetail> with its type
			// argument for the parser.
			Type type = new TypeToken<ResponseResult<OrderBillDetail>>(){}.getType();
			// Any exception here is printed and swallowed, and the task then returns null instead
			// of a detail.
			responseResult = ApiClient.post(activity, "/onlinePaymentBill/notifyAndQueryDetail", request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<OrderBillDetail> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
