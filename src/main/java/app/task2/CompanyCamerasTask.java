/*
 * Fetches the company's camera list from "/camera/listCompanyCameras" and returns it as an
 * ArrayList of ListCompanyCamerasResult wrapped in a ResponseResult. The task has no request field
 * or setter, and doInBackground posts with a null body. It can therefore run as soon as it is
 * built with its Activity and listener.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListCompanyCamerasResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.net.ApiClient;

public class CompanyCamerasTask extends BaseApiTask<ArrayList<ListCompanyCamerasResult>> {
	/**
	 * Passed to ApiClient.post as its context argument.
	 */
	private Activity activity;

	public CompanyCamerasTask(Activity activity,TaskListener<ResponseResult<ArrayList<ListCompanyCamerasResult>>> listener) {
		super(activity,listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ArrayList<ListCompanyCamerasResult>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ArrayList<ListCompanyCamerasResult>> doInBackground(String... params) {
		ResponseResult<ArrayList<ListCompanyCamerasResult>> result = null;
		try{
			// Built from an anonymous TypeToken so the ArrayList element type survives erasure and
			// Gson can fill each element.
			Type type = new TypeToken<ResponseResult<ArrayList<ListCompanyCamerasResult>>>(){}.getType();	
			String url = "/camera/listCompanyCameras";
			result = ApiClient.post(activity, url, null, type);
		}catch(Exception e){
        	// Errors are printed and swallowed, so the result stays null and is returned as null.
        	e.printStackTrace();
    	}
		
		return result;
	}

	@Override
	protected void onPostExecute(
			ResponseResult<ArrayList<ListCompanyCamerasResult>> result) {
		// Forwards the possibly null result unchanged to BaseApiTask.
		super.onPostExecute(result);
	}

}
