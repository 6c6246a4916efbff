/*
 * Fetches the inventory main board data. doInBackground posts to the inventory main board path
 * with no request object and parses the reply into a ResponseResult of InventoryMainBoardResult.
 * There is no setRequest, so the task needs only its Activity and listener before running.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryMainBoardResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class InventoryMainBoardTask extends BaseApiTask<InventoryMainBoardResult> {

	private Activity mActivity;

	public InventoryMainBoardTask(Activity activity,
			TaskListener<ResponseResult<InventoryMainBoardResult>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<InventoryMainBoardResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<InventoryMainBoardResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<InventoryMainBoardResult> result = null;
		try {
			Type mType = new TypeToken<ResponseResult<InventoryMainBoardResult>>() {
			}.getType();
			// A null request object is passed, so nothing from the task's state reaches the call
			// beyond the Activity and the path.
			result = ApiClient.post(mActivity, "/inventory/mainBoardForApp", null, mType);
		} catch (Exception e) {
			// Errors are printed and null is returned.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<InventoryMainBoardResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
