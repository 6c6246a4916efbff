/*
 * Lists cloud service items. A CloudServiceListRequest stored by the setter is posted to the cloud
 * service item list endpoint. The reply is typed as a ResponseResult wrapping a CommonRowsResult
 * of CloudServiceInfo, a two-level generic type that the TypeToken in doInBackground preserves.
 * Calls run in this order: constructor, setter, execution, then onPostExecute with the parsed
 * result or null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CloudServiceInfo;
import com.jalvonex.supercarstore.model.CloudServiceListRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CloudServiceListTask extends BaseApiTask<CommonRowsResult<CloudServiceInfo>> {
	private Activity activity;
	private CloudServiceListRequest cloudServiceListRequest;


	public CloudServiceListTask(Activity activity,
								TaskListener<ResponseResult<CommonRowsResult<CloudServiceInfo>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	/**
	 * The field is read only inside doInBackground, so set it before the task is executed.
	 */
	public void setCloudServiceListRequest(CloudServiceListRequest cloudServiceListRequest) {
		this.cloudServiceListRequest = cloudServiceListRequest;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CommonRowsResult<CloudServiceInfo>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CommonRowsResult<CloudServiceInfo>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CommonRowsResult<CloudServiceInfo>> result = null;
		try {
			// Both type arguments, CommonRowsResult and its CloudServiceInfo rows, are captured
			// here; a raw class literal would keep neither.
			Type contentType = new TypeToken<ResponseResult<CommonRowsResult<CloudServiceInfo>>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/cloudServiceItem/list", cloudServiceListRequest, contentType);
		} catch (Exception e) {
            // Any exception ends here with a printed stack trace, and the method returns null.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<CommonRowsResult<CloudServiceInfo>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
