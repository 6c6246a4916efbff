/*
 * Saves a booking switch setting on the server and returns a reply with no typed payload. A caller
 * creates the task with an activity and listener, then passes the setting to setRequest. The
 * background step posts it through ApiClient and returns the parsed reply, or null if anything
 * throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingSwitchSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class BookingSwitchSaveTask extends BaseApiTask<Void> {
	/**
	 * Body of the post. doInBackground reads it, so set it before the task runs; otherwise null is
	 * passed as the body.
	 */
	private BookingSwitchSetting request;
	private Activity activity;
	
	public BookingSwitchSaveTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	public void setRequest(BookingSwitchSetting request){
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
			// The anonymous subclass keeps the full generic type ResponseResult<Void>. Gson needs
			// it because a plain class literal loses its type arguments.
			TypeToken<ResponseResult<Void>> tt = new TypeToken<ResponseResult<Void>>() {
			};
			Type type = tt.getType();
			result = ApiClient.post(activity, "/booking/saveOrUpdateSwitchSetting", request, type);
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
