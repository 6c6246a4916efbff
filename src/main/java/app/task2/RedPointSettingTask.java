/*
 * Posts to "/systemSetting/changeRedPointSetting" with no request body and returns the server's
 * RedPointSetting wrapped in a ResponseResult. The task has no request field or setter, so it
 * needs only its Activity and listener before it runs. Every other override just delegates to
 * BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RedPointSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class RedPointSettingTask extends BaseApiTask<RedPointSetting> {

	private Activity activity;

	public RedPointSettingTask(Activity activity, TaskListener<ResponseResult<RedPointSetting>> listener){
		super(activity,listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<RedPointSetting>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<RedPointSetting> doInBackground(String... params) {
		super.doInBackground(params);
		
		ResponseResult<RedPointSetting> result = null;
		try{
			// The TypeToken preserves the RedPointSetting argument so Gson fills that class.
			Type type = new TypeToken<ResponseResult<RedPointSetting>>(){}.getType();	
			String url = "/systemSetting/changeRedPointSetting";
			// No body is sent, so each run posts the same empty call.
			result = ApiClient.post(activity, url, null, type);
		}catch(Exception e){
			// Any exception is printed and swallowed, and null is returned.
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<RedPointSetting> result) {
		// The result goes unchanged to the base class.
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
