/*
 * Adds or edits a warehouse record by posting an AddStoreRoomRequest, and gets back a
 * ResponseResult with no payload. The request itself decides the route: a storeRoomId selects
 * edit, otherwise add is used. Set the request before execute, since both the route and the body
 * come from it.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddStoreRoomRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 添加/修改仓库
 * 
 */
public class SaveStoreRoomTask extends BaseApiTask<Void> {

	private AddStoreRoomRequest request;
	private Activity activity;

	public SaveStoreRoomTask(Activity activity,
			TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(AddStoreRoomRequest request) {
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
		ResponseResult<Void> result = null;
		String url = "/storeRoom/add";
		// A null request or an empty storeRoomId uses the add endpoint. TextUtils.isEmpty treats
		// null and "" alike, so only a non-empty id such as "7" leads to edit.
		if (null != request && !TextUtils.isEmpty(request.storeRoomId)) {
			url = "/storeRoom/edit";
		}
		try {
			Type receiveType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(activity, url,
					request, receiveType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}
}
