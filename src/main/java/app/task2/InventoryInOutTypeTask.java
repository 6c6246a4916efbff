/*
 * Fetches the inventory in-and-out types from "/inventory/getInventoryInAndOutType" and returns
 * them as an ArrayList of State inside a ResponseResult. doInBackground posts through ApiClient
 * and parses the reply with a Gson TypeToken. Any exception becomes a null result, which
 * onPostExecute forwards to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.net.ApiClient;

public class InventoryInOutTypeTask extends
		BaseApiTask<ArrayList<State>> {
	
	private InventoryRequest inventoryRequest;
	/**
	 * Context argument for ApiClient.post.
	 */
	private Activity activity;

	public InventoryInOutTypeTask(Activity activity,TaskListener<ResponseResult<ArrayList<State>>> listener) {
		super(activity,listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ArrayList<State>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ArrayList<State>> doInBackground(String... params) {
		ResponseResult<ArrayList<State>> result = null;
		try{
			// The TypeToken keeps ArrayList<State>, so Gson builds a State object for each
			// element.
			Type type = new TypeToken<ResponseResult<ArrayList<State>>>(){}.getType();
			String url1 = "/inventory/getInventoryInAndOutType";
			result = ApiClient.post(activity, url1, inventoryRequest, type);
        }catch(Exception e){
        	// The exception is printed and swallowed, leaving the result null.
        	e.printStackTrace();
    	}	
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<ArrayList<State>> result) {
		// Forwards the result, which is null on failure, to the base class.
		super.onPostExecute(result);
	}
}
