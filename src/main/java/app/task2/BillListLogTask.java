/*
 * Retrieves the log entries of a single bill. The bill id comes from the first string passed to
 * the task rather than from a setter. That id is wrapped in a fresh BillRequest, posted to the
 * bill log endpoint, and the parsed ResponseResult is returned, or null if the call throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillListLogResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class BillListLogTask extends
		BaseApiTask<BillListLogResult> {
	private Activity activity;
	public BillListLogTask(Activity activity,
			TaskListener<ResponseResult<BillListLogResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<BillListLogResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<BillListLogResult> doInBackground(
			String... params) {
		super.doInBackground(params);
		// A new request is built on every run, so no request state is kept in the task between
		// executions.
		BillRequest request=new BillRequest();
		// Expects at least one argument. With none, params[0] throws here, outside the try, so the
		// catch below does not handle it.
		request.billId=(params[0]);
		ResponseResult<BillListLogResult> result = null;
		try {
			Type contentType = new TypeToken<ResponseResult<BillListLogResult>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/bill/listBillLog", request, contentType);
		} catch (Exception e) {
            // Exceptions from the post are printed and leave result null.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<BillListLogResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
