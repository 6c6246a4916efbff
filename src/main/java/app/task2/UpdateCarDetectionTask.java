/*
 * Sends car detection and reminder updates to "/bill/updateCarDetectionAndRemindInfos" from an
 * UpdateCarDetectionAndBaoYangRequest set beforehand through its setter. The response type is
 * Void, so callers read only the ResponseResult envelope. doInBackground obtains it through
 * ApiClient, and onPostExecute forwards it to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.UpdateCarDetectionAndBaoYangRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class UpdateCarDetectionTask extends BaseApiTask<Void> {

	/**
	 * The post body; null unless the setter runs before the task starts.
	 */
	private UpdateCarDetectionAndBaoYangRequest updateCarDetectionAndBaoYangRequest;
	private Activity activity;

	public UpdateCarDetectionTask(Activity activity, TaskListener<ResponseResult<Void>> listener){
		super(activity,listener);
		this.activity = activity;
	}

	public void setUpdateCarDetectionAndBaoYangRequest(
			UpdateCarDetectionAndBaoYangRequest updateCarDetectionAndBaoYangRequest) {
		this.updateCarDetectionAndBaoYangRequest = updateCarDetectionAndBaoYangRequest;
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
		// The base hook runs first and its return value is not used.
		super.doInBackground(params);
		
		ResponseResult<Void> result = null;
		try{
			// Void leaves only the envelope to deserialize.
			Type type = new TypeToken<ResponseResult<Void>>(){}.getType();	
			String url = "/bill/updateCarDetectionAndRemindInfos";
			result = ApiClient.post(activity, url, updateCarDetectionAndBaoYangRequest, type);
		}catch(Exception e){
			// Any exception is printed and the method returns null.
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		// Passes the result through, including the null from a failed post.
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
