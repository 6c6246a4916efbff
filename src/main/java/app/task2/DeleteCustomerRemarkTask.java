/*
 * Wraps the remark id from the first execute argument in a Remark and posts it to
 * "/remark/deleteCustomerRemark". The reply is a ResponseResult with no data payload. This task
 * has no setter, so all input arrives through params.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Remark;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 删除客户历史备注
 */
public class DeleteCustomerRemarkTask extends BaseApiTask<Void> {

	private Activity activity;

	public DeleteCustomerRemarkTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
		super(context, listener);
		activity = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		super.doInBackground(params);
		Remark remark = new Remark();

		// params must hold at least one element. This index sits outside the try, so an empty
		// array throws out of the method instead of giving a null result.
		remark.customerRemarkId = params[0];
		// Left null when the post throws. The exception is only printed, so null is the failure
		// result.
		ResponseResult<Void> responseData = null;
		// A TypeToken with Void keeps the envelope type for parsing, while the data part carries
		// nothing.
		try {
			// 响应数据类型
			Type sType = new TypeToken<ResponseResult<Void>>() {}.getType();
			responseData = ApiClient.post(activity, "/remark/deleteCustomerRemark", remark, sType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
