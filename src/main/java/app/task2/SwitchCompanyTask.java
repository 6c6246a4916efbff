/*
 * Asks the server to switch to another company and returns the reply parsed into UserInfo. The
 * company id is taken from the first argument passed to execute. It is wrapped in a new
 * SwitchCompanyRequest and posted to "/user/switchCompany". There is no setRequest; the request is
 * built fresh inside doInBackground each time it runs.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SwitchCompanyRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class SwitchCompanyTask extends BaseApiTask<UserInfo> {
	
	private Activity activity;

	public SwitchCompanyTask(Activity activity, TaskListener<ResponseResult<UserInfo>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<UserInfo>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<UserInfo> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<UserInfo> result = null;
		String url = "/user/switchCompany";
		
		SwitchCompanyRequest request = new SwitchCompanyRequest();
		// Execute must be given at least one string. With none, params[0] throws before the try
		// block and is not caught here. Any extra arguments are ignored.
		request.companyId = params[0];
		
		try {        	
			Type receiveType = new TypeToken<ResponseResult<UserInfo>>() {
			}.getType();
			
			// The type token lets Gson parse the UserInfo payload inside the generic
			// ResponseResult.
			result = ApiClient.post(activity, url, request, receiveType);		
 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<UserInfo> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
