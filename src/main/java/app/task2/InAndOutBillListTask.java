/*
 * Lists inventory in-and-out bills. The InventoryRequest stored by setRequest is posted to
 * "/inventory/listInAndOutBillsV5_2_0" with the caller's Activity. The reply is parsed as a
 * ResponseResult wrapping CommonRowsResult<InAndOutBillDetail>. The listener goes to BaseApiTask,
 * and onPreExecute and onPostExecute only delegate to it.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 库存明细
 */
public class InAndOutBillListTask extends
		BaseApiTask<CommonRowsResult<InAndOutBillDetail>> {
	/**
	 * This holds the filter sent to the server. It is null unless setRequest runs before the task
	 * does.
	 */
	private InventoryRequest request;
	private Activity activity;

	public InAndOutBillListTask(
			Activity activity,
			TaskListener<ResponseResult<CommonRowsResult<InAndOutBillDetail>>> taskListener) {
		super(activity, taskListener);
		this.activity = activity;
	}

	/**
	 * Call this before the task runs, because the field is read once in doInBackground.
	 */
	public void setRequest(InventoryRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<CommonRowsResult<InAndOutBillDetail>>> taskListener) {
		super.setListener(taskListener);
	}

	@Override
	protected ResponseResult<CommonRowsResult<InAndOutBillDetail>> doInBackground(
			String... strings) {
		// The string arguments are unused and are not passed to super.
		ResponseResult<CommonRowsResult<InAndOutBillDetail>> responseResult = null;
		try {
			// The result type is nested two levels deep. The TypeToken keeps both levels so that
			// the rows come back as InAndOutBillDetail objects.
			Type tType = new TypeToken<ResponseResult<CommonRowsResult<InAndOutBillDetail>>>() {
			}.getType();

			responseResult = ApiClient.post(
					activity, "/inventory/listInAndOutBillsV5_2_0", request,
					tType);

		} catch (Exception e) {
			// Exceptions are only logged, which leaves the return value null.
			e.printStackTrace();
		}

		return responseResult;
	}

	@Override
	protected void onPostExecute(
			ResponseResult<CommonRowsResult<InAndOutBillDetail>> responseResult) {
		super.onPostExecute(responseResult);
	}
}
