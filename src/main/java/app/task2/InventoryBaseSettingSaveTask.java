/*
 * Saves or updates inventory base settings by posting an InventoryBaseSettingRequest to
 * "/inventory/saveOrUpdateSettingV5_0_0". The response carries no payload (Void), so success or
 * failure is read from the ResponseResult envelope alone. Set the request through
 * setInventoryBaseSettingRequest before the task runs. doInBackground then sends it, and
 * onPostExecute hands the result to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryBaseSettingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class InventoryBaseSettingSaveTask extends BaseApiTask<Void> {

	/**
	 * Null until the setter runs; doInBackground posts whatever it holds.
	 */
	private InventoryBaseSettingRequest inventoryBaseSettingRequest;
	private Activity activity;

	public InventoryBaseSettingSaveTask(Activity activity, TaskListener<ResponseResult<Void>> listener){
		super(activity,listener);
		this.activity = activity;
	}

	public void setInventoryBaseSettingRequest(
			InventoryBaseSettingRequest inventoryBaseSettingRequest) {
		this.inventoryBaseSettingRequest = inventoryBaseSettingRequest;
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
		
		ResponseResult<Void> result = null;
		try{
			// Only the envelope is typed, since Void carries no data.
			Type type = new TypeToken<ResponseResult<Void>>(){}.getType();	
			String url = "/inventory/saveOrUpdateSettingV5_0_0";
			result = ApiClient.post(activity, url, inventoryBaseSettingRequest, type);
		}catch(Exception e){
			// Failures are printed and never rethrown; the method then returns null.
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		// The null from a failed post also arrives here.
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
