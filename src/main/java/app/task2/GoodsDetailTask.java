/*
 * Posts a GoodsServiceRequest to "/goods/queryDetailV7_6_0" and returns a GoodsBillDetail inside a
 * ResponseResult. The caller supplies the request through setRequest before running the task.
 * doInBackground then combines that request with the stored activity in a single ApiClient.post
 * call. The other overrides defer to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class GoodsDetailTask extends BaseApiTask<GoodsBillDetail> {
	private Activity activity;
	/**
	 * Not checked for null; if setRequest is skipped, ApiClient.post receives null as its body.
	 */
	private GoodsServiceRequest request;

	public GoodsDetailTask(Activity activity, TaskListener<ResponseResult<GoodsBillDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(GoodsServiceRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<GoodsBillDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<GoodsBillDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<GoodsBillDetail> result = null;
		try {
			Type type = new TypeToken<ResponseResult<GoodsBillDetail>>() {
			}.getType();
			result = ApiClient.post(activity, "/goods/queryDetailV7_6_0", request, type);
		} catch (Exception e) {
			// Exceptions stop here: the trace is printed and null is returned in place of a
			// ResponseResult.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<GoodsBillDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
