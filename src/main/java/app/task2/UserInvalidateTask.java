/*
 * Marks a user invalid by posting a UserInvalidOrActivateRequest to the user invalidation
 * endpoint. The reply is parsed as a ResponseResult without a typed payload. The request object is
 * supplied through setRequest before the task runs. doInBackground posts it through ApiClient and
 * returns the parsed reply, or null if the call throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.UserInvalidOrActivateRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class UserInvalidateTask extends BaseApiTask<Void> {
	/**
	 * Read at execution time only. Set it first, or the post carries a null body.
	 */
	private UserInvalidOrActivateRequest request;
	private Activity activity;
	
	public UserInvalidateTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	public void setRequest(UserInvalidOrActivateRequest request){
		this.request = request;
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
		super.doInBackground(params);
		ResponseResult<Void> result=null;
		try {
			// Preserves the ResponseResult<Void> generic type for Gson, which a class literal
			// would erase.
			TypeToken<ResponseResult<Void>> tt = new TypeToken<ResponseResult<Void>>() {
			};
			Type type = tt.getType();
			result = ApiClient.post(activity, "/user/invalidV6_4_0", request, type);
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}
