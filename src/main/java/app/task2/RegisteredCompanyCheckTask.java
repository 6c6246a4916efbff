/*
 * Queries "/user/queryRegisteredCompany" and returns a CheckResult in a ResponseResult.
 * doInBackground posts with a null body through ApiClient and parses the reply with a Gson
 * TypeToken. Any exception is printed and swallowed, so the method returns null instead.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CheckResult;
import com.jalvonex.supercarstore.model.RegisterRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class RegisteredCompanyCheckTask extends BaseApiTask<CheckResult> {
	/**
	 * Static, so the value set through setRegisterRequest is shared by every instance of this
	 * class rather than held per task.
	 */
	public static RegisterRequest registerRequest;
    private Activity activity;

    public RegisteredCompanyCheckTask(Activity activity,TaskListener<ResponseResult<CheckResult>> listener) {
		super(activity,listener);
        this.activity=activity;
	}

	public void setRegisterRequest(RegisterRequest registerRequest) {
		// Writes the shared static field; a later call from any instance replaces the value for
		// all instances.
		RegisteredCompanyCheckTask.registerRequest = registerRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CheckResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CheckResult> doInBackground(String... params) {
		super.doInBackground(params);	
		ResponseResult<CheckResult> result = null;
		try{        	
        	// Anonymous TypeToken subclass that carries the CheckResult argument for Gson.
        	Type type = new TypeToken<ResponseResult<CheckResult>>(){}.getType();	
			String url = "/user/queryRegisteredCompany";
			result = ApiClient.post(activity, url, null, type);
        }catch(Exception e){
        	// Only printed; the result stays null.
        	e.printStackTrace();
        }		
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<CheckResult> result) {
		// Passes the result through to BaseApiTask.
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
