/*
 * Sends edited company data to the server and returns the company that the reply carries. The
 * Company passed to setRequest is posted unchanged through ApiClient when doInBackground runs. The
 * reply is parsed as ResponseResult<Company>, and the result is null if the call throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CompanyEditTask extends BaseApiTask<Company> {
	/**
	 * Serves as the request body. It must be assigned through setRequest before execution, or null
	 * is posted.
	 */
	private Company request;
	private Activity activity;
	
	public CompanyEditTask(Activity activity, TaskListener<ResponseResult<Company>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	public void setRequest(Company request){
		this.request = request;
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
		ResponseResult<Company> result=null;
		try {
			// Captures ResponseResult<Company> as a full generic Type so that Gson can deserialize
			// the inner Company.
			TypeToken<ResponseResult<Company>> tt = new TypeToken<ResponseResult<Company>>() {
			};
			Type type = tt.getType();
			result = ApiClient.post(activity, "/user/editCompanyV6_3_0", request, type);
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	@Override
	protected void onPostExecute(ResponseResult<Company> result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}
