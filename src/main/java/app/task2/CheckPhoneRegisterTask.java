/*
 * Asks the server whether a phone number is registered by posting a CheckPhoneRegisterRequest and
 * parsing the reply into ResponseResult<CheckPhoneRegisterResult>. The request field is filled by
 * setRequest and read only inside doInBackground, so it must be set before the task runs.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CheckPhoneRegisterRequest;
import com.jalvonex.supercarstore.model.CheckPhoneRegisterResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 检查手机号是否已注册
 */
public class CheckPhoneRegisterTask extends BaseApiTask<CheckPhoneRegisterResult>{
	
	/**
	 * Context for the network call, stored in addition to being passed to the base constructor.
	 */
	private Activity activity;
	private CheckPhoneRegisterRequest request;
	
	public CheckPhoneRegisterTask(Activity activity,TaskListener<ResponseResult<CheckPhoneRegisterResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	public void setRequest(CheckPhoneRegisterRequest request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	public void setListener(TaskListener<ResponseResult<CheckPhoneRegisterResult>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<CheckPhoneRegisterResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CheckPhoneRegisterResult> result = null;
		try {
			Type listType = new TypeToken<ResponseResult<CheckPhoneRegisterResult>>(){}.getType();
			// A network or parse exception here skips the assignment, so result stays null.
			result = ApiClient.post(activity, "/user/checkPhoneRegisterV6_4_0", request, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<CheckPhoneRegisterResult> result) {
		super.onPostExecute(result);
	}

	/**
	 * Passes progress values straight through; this class itself calls nothing to publish them.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
