/*
 * Lists receipt and payment records. The ListReceiptAndPaymentRecordRequest stored by setRequest
 * is posted to "/allocate/listReceiptAndPaymentRecord" with the caller's Activity. The reply is
 * parsed as a ResponseResult wrapping CommonRowsResult<ReceiptAndPaymentRecordDetail>. The
 * listener is held by BaseApiTask, and each other override only calls its super method.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListReceiptAndPaymentRecordRequest;
import com.jalvonex.supercarstore.model.ReceiptAndPaymentRecordDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 收支明细
 */
public class ReceiptAndPaymentRecordListTask extends
		BaseApiTask<CommonRowsResult<ReceiptAndPaymentRecordDetail>> {
	private Activity activity;
	/**
	 * This holds the query criteria sent as the body. It is null unless setRequest is called
	 * first.
	 */
	private ListReceiptAndPaymentRecordRequest request;

	public ReceiptAndPaymentRecordListTask(
			Activity activity,
			TaskListener<ResponseResult<CommonRowsResult<ReceiptAndPaymentRecordDetail>>> taskListener) {
		super(activity, taskListener);
		this.activity = activity;
	}

	/**
	 * The request must be set before the task runs, because doInBackground reads this field when
	 * it posts.
	 */
	public void setRequest(ListReceiptAndPaymentRecordRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<CommonRowsResult<ReceiptAndPaymentRecordDetail>>> taskListener) {
		super.setListener(taskListener);
	}

	@Override
	protected ResponseResult<CommonRowsResult<ReceiptAndPaymentRecordDetail>> doInBackground(
			String... params) {
		// The params are handed to the base class only. Input comes from the request field.
		super.doInBackground(params);

		ResponseResult<CommonRowsResult<ReceiptAndPaymentRecordDetail>> responseResult = null;

		try {
			// Both generic levels, the outer rows wrapper and the detail type, are kept by this
			// TypeToken. Without them Gson would return generic maps instead of
			// ReceiptAndPaymentRecordDetail objects.
			Type tType = new TypeToken<ResponseResult<CommonRowsResult<ReceiptAndPaymentRecordDetail>>>() {
			}.getType();

			responseResult = ApiClient.post(
					activity, "/allocate/listReceiptAndPaymentRecord", request,
					tType);
		} catch (Exception e) {
			// Any exception is logged, and null is returned in its place.
			e.printStackTrace();
		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(
			ResponseResult<CommonRowsResult<ReceiptAndPaymentRecordDetail>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
