/*
 * Fetches the instant-messaging friend list. The ListMyImAccountRequest from the setter is posted
 * to the IM friends endpoint, and the reply is read as a ResponseResult carrying an ArrayList of
 * ImAccountInfo. The constructor keeps the activity for the network call, and the setter has to
 * run before execution. onPostExecute then hands the result, or null after an exception, to the
 * base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ImAccountInfo;
import com.jalvonex.supercarstore.model.ListMyImAccountRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ImFriendListTask extends BaseApiTask<ArrayList<ImAccountInfo>> {
	private Activity activity;
	private ListMyImAccountRequest listMyImAccountRequest;


	public ImFriendListTask(Activity activity, TaskListener<ResponseResult<ArrayList<ImAccountInfo>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	/**
	 * doInBackground sends the value held here at the time it runs; if this is never called, the
	 * post carries null.
	 */
	public void setListMyImAccountRequest(ListMyImAccountRequest listMyImAccountRequest) {
		this.listMyImAccountRequest = listMyImAccountRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ArrayList<ImAccountInfo>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ArrayList<ImAccountInfo>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<ArrayList<ImAccountInfo>> result = null;
		try {
			// The TypeToken keeps the nested ArrayList<ImAccountInfo> type argument so the list
			// elements have a concrete target type.
			Type contentType = new TypeToken<ResponseResult<ArrayList<ImAccountInfo>>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/neteasyim/listIMFriends", listMyImAccountRequest, contentType);
		} catch (Exception e) {
            // Any exception is printed and the method falls through to return null.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<ArrayList<ImAccountInfo>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
