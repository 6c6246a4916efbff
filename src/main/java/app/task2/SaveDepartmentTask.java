/*
 * Creates or updates a department through a single save-or-update endpoint. The
 * EditDepartmentRequest from the setter is posted there, and the reply is ResponseResult<Void>, so
 * only the wrapper comes back, with no payload. An exception during the call yields null.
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

/**
 * 新增或修改部门
 */
public class SaveDepartmentTask extends BaseApiTask<Void> {
	private Activity activity;
	private EditDepartmentRequest editDepartmentRequest;

	public SaveDepartmentTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	/**
	 * doInBackground sends whatever this field holds at run time, so call this before execution.
	 */
	public void setEditDepartmentRequest(EditDepartmentRequest editDepartmentRequest) {
		this.editDepartmentRequest = editDepartmentRequest;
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
			// The TypeToken is still needed with a Void payload so the generic ResponseResult type
			// survives erasure.
			Type contentType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/department/saveOrUpdate", editDepartmentRequest, contentType);
		} catch (Exception e) {
            // Any exception is printed and the method returns null.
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
