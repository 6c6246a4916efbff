/*
 * Loads consumption history for a bill request through the consume-history endpoint and returns
 * the parsed ConsumeHistoryResult wrapper. The caller sets the BillRequest before running the
 * task, and doInBackground reads only that field and the activity, never its params.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.ConsumeHistoryResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ConsumeHistoryTask extends BaseApiTask<ConsumeHistoryResult> {
	/**
	 * Null until setRequest runs; the field goes to the post call unchanged, whether or not it was
	 * set.
	 */
	private BillRequest request;
	private Activity activity;

	public ConsumeHistoryTask(Activity activity, TaskListener<ResponseResult<ConsumeHistoryResult>> listener) {
		super(activity, listener);
		this.activity=activity;
	}

	public void setRequest(BillRequest request){

		this.request=request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ConsumeHistoryResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ConsumeHistoryResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<ConsumeHistoryResult> responseResult = null;
		try {
			Type type = new TypeToken<ResponseResult<ConsumeHistoryResult>>(){}.getType();
			// The endpoint path is fixed here; any exception from this call is caught below,
			// printed, and becomes a null return value instead of an error.
			responseResult = ApiClient.post(activity, "/bill/queryConsumeHistoryV4_2_0", request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseResult;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<ConsumeHistoryResult> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
