/*
 * Posts a QueryClientDetailRequest to "/client/queryDetailV6_5_0" and returns the reply as
 * ResponseResult<Client>, the same result type EditClientTask produces. Callers set the request,
 * then run the task. The other overrides simply forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.QueryClientDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 查询客户档案详情
 */
public class QueryClientDetailTask extends BaseApiTask<Client> {

	/**
	 * Null unless setRequest was called. The field is read once, in doInBackground.
	 */
	private QueryClientDetailRequest request;

	private Activity activity;

	public QueryClientDetailTask(Activity context, TaskListener<ResponseResult<Client>> listener) {
		super(context, listener);
		activity = context;
	}

	public void setRequest(QueryClientDetailRequest request) {
		this.request = request;
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<Client>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Client> doInBackground(String... params) {
		super.doInBackground(params);
		// Null is what comes back if anything in the try throws.
		ResponseResult<Client> responseData=null;
		try {
			// 获取客户类型
			Type sType = new TypeToken<ResponseResult<Client>>() {}.getType();
			// The Activity from the constructor is passed through as the first argument of the
			// call.
			responseData = ApiClient.post(activity, "/client/queryDetailV6_5_0", request, sType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	@Override
	protected void onPostExecute(ResponseResult<Client> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
