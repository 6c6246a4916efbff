/*
 * Posts the PayVoucherRequest stored by setPayVoucherRequest to
 * "/onlinePaymentBill/createBillAndGetPayVoucher" and parses the reply into
 * ResponseResult<PayVoucherResult>. Run the setter before starting the task, because
 * doInBackground reads the field only when it runs. All lifecycle overrides delegate directly to
 * BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PayVoucherRequest;
import com.jalvonex.supercarstore.model.PayVoucherResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class PayVoucherCreateTask extends BaseApiTask<PayVoucherResult> {
	
	/**
	 * Body of the post; null until the setter is called.
	 */
	private PayVoucherRequest payVoucherRequest;
	/**
	 * Context for ApiClient.post.
	 */
	private Activity activity;

	public PayVoucherCreateTask(Activity activity, TaskListener<ResponseResult<PayVoucherResult>> listener){
		super(activity,listener);
		this.activity = activity;
	}

	public void setPayVoucherRequest(PayVoucherRequest payVoucherRequest) {
		this.payVoucherRequest = payVoucherRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<PayVoucherResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<PayVoucherResult> doInBackground(String... params) {
		super.doInBackground(params);
		
		ResponseResult<PayVoucherResult> result = null;
		try{
			// The TypeToken keeps the PayVoucherResult type argument for Gson.
			Type type = new TypeToken<ResponseResult<PayVoucherResult>>(){}.getType();	
			String url = "/onlinePaymentBill/createBillAndGetPayVoucher";
			result = ApiClient.post(activity, url, payVoucherRequest, type);
		}catch(Exception e){
			// A failure is printed and null is returned, so the caller gets neither a voucher nor
			// an exception.
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<PayVoucherResult> result) {
		// Passes the result, which is null after a failure, to BaseApiTask.
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
