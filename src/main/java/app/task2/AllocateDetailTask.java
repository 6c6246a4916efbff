/*
 * Queries allocation detail by posting a request object, set beforehand, to the allocate endpoint,
 * and returns the parsed ResponseResult from doInBackground. The constructor gives the listener to
 * the base class, and onPostExecute passes the result straight on to the base version.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AllocateDetail;
import com.jalvonex.supercarstore.model.QueryAllocateDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class AllocateDetailTask extends BaseApiTask<AllocateDetail> {
	/**
	 * Must be set through setRequest before the task runs; doInBackground passes its varargs only
	 * to the base version and posts this field as it stands.
	 */
	private QueryAllocateDetailRequest request;
	private Activity activity;

	public AllocateDetailTask(Activity activity, TaskListener<ResponseResult<AllocateDetail>> listener) {
		super(activity, listener);
		this.activity=activity;
	}

	public void setRequest(QueryAllocateDetailRequest request){
		this.request=request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<AllocateDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<AllocateDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<AllocateDetail> responseResult = null;
		try {
			Type type = new TypeToken<ResponseResult<AllocateDetail>>(){}.getType();
			// A failure anywhere in the post or the parsing is printed and swallowed, so the
			// returned value is null.
			responseResult = ApiClient.post(activity, "/allocate/queryDetail", request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<AllocateDetail> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
