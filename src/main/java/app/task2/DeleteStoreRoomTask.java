/*
 * Posts the request given to setRequest to /storeRoom/delete and returns a ResponseResult with no
 * payload. The request must be set first, and there is no local check, so whatever it holds is
 * sent as is. Exceptions are printed and swallowed, which gives a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeleteStoreRoomRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class DeleteStoreRoomTask extends BaseApiTask<Void> {
	// 声明变量
	private Activity activity;
	private DeleteStoreRoomRequest request;

	public DeleteStoreRoomTask(Activity mActivity, TaskListener<ResponseResult<Void>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(DeleteStoreRoomRequest request) {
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
		super.doInBackground(params);

		ResponseResult<Void> result = null;
		try {
			// The TypeToken for ResponseResult<Void> lets the reply be decoded even though the
			// call returns no data.
			Type type = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(activity, "/storeRoom/delete",request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
