/*
 * Adds or edits a store room location by choosing the endpoint from the request and posting the
 * request with ApiClient. The request comes from setRequest and is sent unchanged. The response
 * has no payload, and a failed post yields null.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditStoreRoomLocationRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class EditStoreRoomLocationTask extends BaseApiTask<Void> {
	// 声明变量
	private Activity activity;
	private EditStoreRoomLocationRequest request;

	public EditStoreRoomLocationTask(Activity mActivity, TaskListener<ResponseResult<Void>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(EditStoreRoomLocationRequest request) {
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
		// TextUtils.isEmpty treats null and "" alike, so a missing or empty locationId goes to
		// /storeRoom/addLocation, and so does a null request. A non-empty id goes to
		// /storeRoom/editLocation.
		String path = (request==null||TextUtils.isEmpty(request.locationId))?"/storeRoom/addLocation":"/storeRoom/editLocation";

		ResponseResult<Void> result = null;
		try {
			Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
			result = ApiClient.post(activity, path,request, type);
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
