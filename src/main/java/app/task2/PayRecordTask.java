/*
 * Loads payment records for a company supplier debt. The PayRecordRequest stored by setRequest is
 * posted to "/companySupplierDebt/payRecord" with the caller's Activity. The reply is parsed into
 * ResponseResult<PayRecordResult>. The lifecycle overrides and setListener only delegate to
 * BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PayRecordRequest;
import com.jalvonex.supercarstore.model.PayRecordResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 已付款记录
 */
public class PayRecordTask extends BaseApiTask<PayRecordResult> {
	private Activity activity;
	/**
	 * This is the request body. It stays null unless setRequest runs before the task starts.
	 */
	private PayRecordRequest request;

	public PayRecordTask(Activity activity,
			TaskListener<ResponseResult<PayRecordResult>> taskListener) {
		super(activity, taskListener);
		this.activity = activity;
	}

	/**
	 * Call this before the task runs. Only the reference is kept, and doInBackground reads it.
	 */
	public void setRequest(PayRecordRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<PayRecordResult>> taskListener) {
		super.setListener(taskListener);
	}

	@Override
	protected ResponseResult<PayRecordResult> doInBackground(String... strings) {
		// The arguments go to the base class and are not read here.
		super.doInBackground(strings);
		ResponseResult<PayRecordResult> responseResult = null;
		try {
			// The TypeToken keeps the PayRecordResult type argument that Gson needs for the
			// wrapped data.
			Type tType = new TypeToken<ResponseResult<PayRecordResult>>() {
			}.getType();

			responseResult = ApiClient.post(
					activity, "/companySupplierDebt/payRecord", request, tType);
			
			} catch (Exception e) {

			// Exceptions are only printed, so null is returned.
			e.printStackTrace();
		}
		
		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<PayRecordResult> responseResult) {
		super.onPostExecute(responseResult);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
