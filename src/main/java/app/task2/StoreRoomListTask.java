/*
 * Lists store rooms by posting a ListStoreRoomRequest to the store room list endpoint. The reply
 * is parsed into a ResponseResult holding an ArrayList of StoreRoomDetail. The request is set
 * through setRequest before execution and read in doInBackground. The post goes through ApiClient
 * with the stored activity, and any exception leaves the result null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListStoreRoomRequest;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StoreRoomListTask extends BaseApiTask<ArrayList<StoreRoomDetail>> {
	/**
	 * Filter or parameter object sent as the body. If it is never set, null is posted.
	 */
	private ListStoreRoomRequest request;
	private Activity activity;
	
	public StoreRoomListTask(Activity activity, TaskListener<ResponseResult<ArrayList<StoreRoomDetail>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	public void setRequest(ListStoreRoomRequest request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
	}
	@Override
	public void setListener(TaskListener<ResponseResult<ArrayList<StoreRoomDetail>>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<ArrayList<StoreRoomDetail>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<ArrayList<StoreRoomDetail>> result=null;
		try {
			// The parse type names ArrayList rather than List, matching the task's declared result
			// type. The anonymous subclass keeps that generic type for Gson.
			TypeToken<ResponseResult<ArrayList<StoreRoomDetail>>> tt = new TypeToken<ResponseResult<ArrayList<StoreRoomDetail>>>() {
			};
			Type type = tt.getType();
			result = ApiClient.post(activity, "/storeRoom/listV7_4_1", request, type);
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	@Override
	protected void onPostExecute(ResponseResult<ArrayList<StoreRoomDetail>> result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}
