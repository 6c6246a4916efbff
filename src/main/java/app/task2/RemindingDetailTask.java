/*
 * Fetches the reminding entries for one car. The car id arrives as the first argument to
 * doInBackground, is wrapped in a CarInfo, and is posted to "/reminding/queryRemindInfoByCar". The
 * reply is parsed into a list of RemindingDetail. All input comes through params, since the task
 * has no setter.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.RemindingDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

public class RemindingDetailTask extends BaseApiTask<List<RemindingDetail>> {
	private Activity activity;

	public RemindingDetailTask(Activity activity,TaskListener<ResponseResult<List<RemindingDetail>>> listener) {
		super(activity,listener);
		this.activity=activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<RemindingDetail>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<RemindingDetail>> doInBackground(String... params) {
		super.doInBackground(params);
        ResponseResult<List<RemindingDetail>> result = null;
        // Only carId is filled; the rest of CarInfo keeps its defaults.
        CarInfo carInfo = new CarInfo();
        // This runs outside the try. Calling the task with no arguments throws
        // ArrayIndexOutOfBoundsException here instead of yielding a null result.
        carInfo.carId = params[0];
        try{
        	// The TypeToken keeps List<RemindingDetail> for Gson.
        	Type type = new TypeToken<ResponseResult<List<RemindingDetail>>>(){}.getType();
			String url = "/reminding/queryRemindInfoByCar";
			result = ApiClient.post(activity, url, carInfo, type);
        }catch(Exception e){
        	// Exceptions from the post or from parsing are printed, and null is returned.
        	e.printStackTrace();
        }
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<RemindingDetail>> result) {
		// The result, possibly null, goes to BaseApiTask.
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
