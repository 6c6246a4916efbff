/*
 * Background task that posts a bill main-board request to the count-push-bill-item endpoint and
 * returns the parsed result. The caller creates it with an activity and a listener, then calls
 * setRequest before running it, because doInBackground sends whatever request field is stored at
 * that moment through ApiClient.post. The other lifecycle overrides only delegate to BaseApiTask.
 */
package bill;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.CountPushBillItemResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CountPushBillTask extends
		BaseApiTask<CountPushBillItemResult> {

	private Activity activity;
	private BillMainBoardRequest request;

	public CountPushBillTask(
			Activity activity,
			TaskListener<ResponseResult<CountPushBillItemResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	public void setRequest(BillMainBoardRequest request) {
		this.request = request;
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<CountPushBillItemResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CountPushBillItemResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CountPushBillItemResult> responseResult = null;

		try {

			// 准备参数

			String url = "/bill/countPushBillItem";
			// The anonymous TypeToken subclass captures the full generic type
			// ResponseResult<CountPushBillItemResult>, which a plain class literal cannot express
			// because of type erasure.
			Type type = new TypeToken<ResponseResult<CountPushBillItemResult>>() {
			}.getType();

			responseResult = ApiClient.post(activity, url, request, type);

		} catch (Exception e) {
			// Any exception from the post is printed and swallowed, so on failure the method
			// returns null rather than throwing.
			e.printStackTrace();
		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<CountPushBillItemResult> result) {
		super.onPostExecute(result);

	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
