/*
 * Saves changes to a custom pay type. setRequest stores an EditCustomPayTypeRequest, which
 * doInBackground posts to the custom pay type edit path and parses into a ResponseResult with a
 * Void payload. The string arguments to doInBackground go only to the superclass call.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditCustomPayTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class EditCustomPayTypeTask extends BaseApiTask<Void> {

	private Activity mActivity;
	/**
	 * Must be set through setRequest before the task runs; a null is sent to ApiClient.post
	 * unchanged.
	 */
	private EditCustomPayTypeRequest request;
	
	public EditCustomPayTypeTask(Activity activity,
			TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	public void setRequest(EditCustomPayTypeRequest request) {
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
			Type mType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(mActivity, "/customPayType/edit", request, mType);
		} catch (Exception e) {
			// A thrown exception is printed and swallowed, so the caller receives null.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
