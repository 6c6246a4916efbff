/*
 * Deletes a department. The EditDepartmentRequest given to setRequest is posted to the department
 * delete path, and the reply is parsed as a ResponseResult with a Void payload, so only the
 * response wrapper itself carries information. The other overrides just delegate to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditDepartmentRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class DeleteDepartmentTask extends BaseApiTask<Void> {

	private Activity mActivity;
	/**
	 * Typed as EditDepartmentRequest. It is null unless setRequest ran before execution, and it is
	 * passed to ApiClient.post as it is.
	 */
	private EditDepartmentRequest request;

	public DeleteDepartmentTask(Activity activity,
			TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	public void setRequest(EditDepartmentRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<Void> result = null;
		try {
			Type mType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(mActivity, "/department/deleteDepartment", request, mType);
		} catch (Exception e) {
			// Exceptions are printed and null is returned.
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
