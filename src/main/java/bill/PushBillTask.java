/*
 * Background task that posts a bill main-board request to the push-bill-item endpoint, with a
 * response typed as carrying no payload (Void). The caller sets the request with setRequest before
 * running it, since doInBackground sends the stored field through ApiClient.post. The other
 * lifecycle overrides only delegate to BaseApiTask.
 */
package bill;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class PushBillTask extends BaseApiTask<Void> {

	private Activity activity;
	private BillMainBoardRequest request;

	public PushBillTask(Activity activity,
			TaskListener<ResponseResult<Void>> listener) {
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
			TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<Void> responseResult = null;

		try {

			// 准备参数

			String url = "/bill/pushBillItem";
			Type type = new TypeToken<ResponseResult<Void>>() {
			}.getType();

			responseResult = ApiClient.post(activity, url, request, type);

		} catch (Exception e) {
			// A failed post is printed and swallowed, so the caller sees a null result on any
			// exception.
			e.printStackTrace();
		}
		return responseResult;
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
