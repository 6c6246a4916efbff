/*
 * Saves a revenue record: doInBackground chooses between the create and update endpoints by
 * whether the request carries an id, posts it, and returns ResponseResult<Void>. setRequest has to
 * be called before the task runs.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SaveRevenueRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class SaveRevenueTask extends BaseApiTask<Void> {
	private Activity activity;
	// request param
	private SaveRevenueRequest request;

	public SaveRevenueTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(SaveRevenueRequest request) {
		this.request = request;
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

		String url = "/revenue/saveRevenue";
		// TextUtils.isEmpty is true for a null or zero-length id, which keeps saveRevenue, while
		// an id such as "42" switches the call to updateRevenue. Because request.id is read here,
		// outside the try, a null request throws a NullPointerException that is not caught.
		if (!TextUtils.isEmpty(request.id)) { // 编辑
			url = "/revenue/updateRevenue";
		}

		ResponseResult<Void> res = null;
		try {
			Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
			// If the post fails, the catch below prints the exception and res stays null.
			res = ApiClient.post(activity, url, request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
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
