/*
 * Updates reminder settings by posting a single RemindingSetting, and parses the reply as a list
 * of RemindingSetting entries inside a ResponseResult. The setting is stored by setRequest and
 * sent when doInBackground runs, with the Activity from the constructor as context.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RemindingSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

/**
 * 更新提醒设置
 */
public class RemindingSettingTask extends BaseApiTask<List<RemindingSetting>>{
	
	private Activity activity;
	/**
	 * A single RemindingSetting is the request body, while the reply carries a List of them.
	 */
	private RemindingSetting request;
	
	public RemindingSettingTask(Activity activity,TaskListener<ResponseResult<List<RemindingSetting>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	public void setRequest(RemindingSetting request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	public void setListener(TaskListener<ResponseResult<List<RemindingSetting>>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<List<RemindingSetting>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<List<RemindingSetting>> result = null;
		try {
			// TypeToken keeps List<RemindingSetting> at runtime so each element is parsed as a
			// RemindingSetting.
			Type listType = new TypeToken<ResponseResult<List<RemindingSetting>>>(){}.getType();
			result = ApiClient.post(activity, "/reminding/updateSettingV5_4_0", request, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<RemindingSetting>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
