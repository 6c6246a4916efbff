/*
 * Fetches one supplier's details from /supplier/queryDetail and returns them as a SupplierDetail.
 * The supplier id is not set through a setter. It is the first string passed when the task runs,
 * and it is copied into a new SupplierDetailRequest.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.SupplierDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class SupplierDetailTask extends BaseApiTask<SupplierDetail> {
	// 声明变量
	private Activity activity;

	public SupplierDetailTask(Activity mActivity, TaskListener<ResponseResult<SupplierDetail>> listener) {
		super(mActivity, listener);

		activity = mActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<SupplierDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<SupplierDetail> doInBackground(String... params) {
		super.doInBackground(params);

		SupplierDetailRequest request = new SupplierDetailRequest();
		// params must hold at least one value. With none, params[0] throws
		// ArrayIndexOutOfBoundsException, which happens outside the try and is not caught here. A
		// null first value is copied as null.
		request.supplierId = params[0];

		ResponseResult<SupplierDetail> result = null;
		try {
			Type type = new TypeToken<ResponseResult<SupplierDetail>>() {
			}.getType();
			result = ApiClient.post(activity, "/supplier/queryDetail",request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<SupplierDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
