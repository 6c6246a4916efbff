/*
 * Queries services by posting a GoodsServiceRequest and parsing the reply as
 * ResponseResult<ServiceQueryResult>. Unlike the other tasks, the endpoint is a field: it starts
 * at the service query path and can be replaced with setApiPath. Both the path and the request are
 * read in doInBackground, so they must be set before the task runs. An exception during the post
 * yields null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ServiceQueryTask extends BaseApiTask<ServiceQueryResult> {
	/**
	 * Default endpoint, used unless setApiPath replaces it. A replacement must return a body that
	 * fits ServiceQueryResult, since the parse type is fixed.
	 */
	private String apiPath = "/service/queryV3_4_0";
	private GoodsServiceRequest request;
	private Activity activity;
	
	public ServiceQueryTask(Activity activity, TaskListener<ResponseResult<ServiceQueryResult>> listener) {
		super(activity, listener);
		this.activity = activity; 
	}
	
	/**
	 * Takes effect only if it is called before doInBackground reads the field. A null path is
	 * passed straight to ApiClient.post.
	 */
	public void setApiPath(String apiPath) {
		this.apiPath = apiPath;
	}

	public void setRequest(GoodsServiceRequest request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
	}
	@Override
	public void setListener(TaskListener<ResponseResult<ServiceQueryResult>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<ServiceQueryResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<ServiceQueryResult> result=null;
		try {
			// Anonymous TypeToken subclass, so that Gson sees the ServiceQueryResult type
			// argument.
			TypeToken<ResponseResult<ServiceQueryResult>> tt = new TypeToken<ResponseResult<ServiceQueryResult>>() {
			};
			Type type = tt.getType();
			result = ApiClient.post(activity, apiPath, request, type);
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	@Override
	protected void onPostExecute(ResponseResult<ServiceQueryResult> result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}
