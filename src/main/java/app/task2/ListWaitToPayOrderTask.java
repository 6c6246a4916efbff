/*
 * Posts the PayRecordRequest set through setRequest to
 * /companySupplierDebt/listWaitToPayOrderByInAndOutBill, so the request must be set before the
 * task runs. The decoded ListWaitToPayOrderByInAndOutBillResult comes back inside a
 * ResponseResult, or the task returns null when the post throws.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListWaitToPayOrderByInAndOutBillResult;
import com.jalvonex.supercarstore.model.PayRecordRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ListWaitToPayOrderTask extends BaseApiTask<ListWaitToPayOrderByInAndOutBillResult> {
	// 声明变量
	private Activity activity;
	private PayRecordRequest request;

	public ListWaitToPayOrderTask(Activity mActivity, TaskListener<ResponseResult<ListWaitToPayOrderByInAndOutBillResult>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(PayRecordRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ListWaitToPayOrderByInAndOutBillResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ListWaitToPayOrderByInAndOutBillResult> doInBackground(String... params) {
		// The base doInBackground is called, but its return value is dropped.
		super.doInBackground(params);

		ResponseResult<ListWaitToPayOrderByInAndOutBillResult> result = null;
		try {
			// The TypeToken captures the nested generic type, so the response body is decoded into
			// the result model rather than an untyped structure.
			Type type = new TypeToken<ResponseResult<ListWaitToPayOrderByInAndOutBillResult>>() {
			}.getType();
			// Any exception is caught here and printed, which leaves result null.
			result = ApiClient.post(activity, "/companySupplierDebt/listWaitToPayOrderByInAndOutBill",request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<ListWaitToPayOrderByInAndOutBillResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
