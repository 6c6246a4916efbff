/*
 * Loads one bill's detail. doInBackground puts the first string argument into a BillRequest as
 * billId, posts it to the bill detail path through ApiClient.post, and returns the parsed
 * ResponseResult. The overrides of the lifecycle methods and setListener only call the superclass.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class BillDetailTask extends BaseApiTask<BillDetailResult> {

	private Activity mActivity;

	public BillDetailTask(Activity activity,
			TaskListener<ResponseResult<BillDetailResult>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<BillDetailResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<BillDetailResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<BillDetailResult> result = null;
		BillRequest request = new BillRequest();
		// The bill id comes from the execution arguments, so at least one is required; an empty
		// array throws here, before the try block.
		request.billId = params[0];
		try {
			Type mType = new TypeToken<ResponseResult<BillDetailResult>>() {
			}.getType();
			result = ApiClient.post(mActivity, "/bill/detailV7_1_0", request, mType);
		} catch (Exception e) {
			// Any exception is printed and swallowed, which leaves result null for the caller.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<BillDetailResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
