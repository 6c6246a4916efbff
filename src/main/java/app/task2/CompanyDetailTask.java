/*
 * Fetches one company's details by posting the request given to setRequest to the company detail
 * endpoint, and returns the parsed reply. doInBackground first runs the base version, then ignores
 * its params and reads only the field.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyDetailInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class CompanyDetailTask extends BaseApiTask<Company> {
	private CompanyDetailInfoRequest request;
	private Activity activity;

	public CompanyDetailTask(Activity activity, TaskListener<ResponseResult<Company>> listener) {
		super(activity, listener);
		this.activity=activity;
	}

	public void setRequest(CompanyDetailInfoRequest request){
		this.request=request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<Company>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Company> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<Company> responseResult = null;
		try {
			// The anonymous TypeToken subclass records ResponseResult<Company> with its type
			// argument intact, which a plain class literal loses to erasure.
			Type type = new TypeToken<ResponseResult<Company>>(){}.getType();
			responseResult = ApiClient.post(activity, "/company/queryDetail", request, type);
		} catch (Exception e) {
			// Exceptions are only printed here, so the caller sees a null result rather than an
			// error.
			e.printStackTrace();
		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<Company> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
