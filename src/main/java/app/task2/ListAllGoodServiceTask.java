/*
 * Queries goods and services by posting the request from setRequest to /item/listAllV3_4_0 and
 * decoding the reply into a ListAllGoodServiceResult. The task's only state is the activity, kept
 * for ApiClient, and the request. The params passed at run time go to the base doInBackground but
 * are not used for the query.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListAllGoodServiceRequest;
import com.jalvonex.supercarstore.model.ListAllGoodServiceResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ListAllGoodServiceTask extends BaseApiTask<ListAllGoodServiceResult> {
	// 声明变量
	private Activity activity;
	private ListAllGoodServiceRequest request;

	public ListAllGoodServiceTask(Activity mActivity, TaskListener<ResponseResult<ListAllGoodServiceResult>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(ListAllGoodServiceRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ListAllGoodServiceResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ListAllGoodServiceResult> doInBackground(String... params) {
		// The base step runs first, but its return value is not used.
		super.doInBackground(params);

		ResponseResult<ListAllGoodServiceResult> result = null;
		try {
			Type type = new TypeToken<ResponseResult<ListAllGoodServiceResult>>() {
			}.getType();
			// On any exception the stack trace is printed and null is returned, so listeners must
			// expect a null result.
			result = ApiClient.post(activity, "/item/listAllV3_4_0",request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<ListAllGoodServiceResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
