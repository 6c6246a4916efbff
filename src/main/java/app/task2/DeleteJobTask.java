/*
 * Deletes a job position by posting the EditJobRequest held in the task to the job delete
 * endpoint, expecting a ResponseResult with no payload. Whatever the request holds when
 * doInBackground runs is what gets sent, and an exception leaves the result null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditJobRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 删除岗位
 */
public class DeleteJobTask extends BaseApiTask<Void> {
	private Activity activity;
	private EditJobRequest editJobRequest;

	public DeleteJobTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	/**
	 * Must be called before execution, since doInBackground reads this field only when it runs.
	 */
	public void setEditJobRequest(EditJobRequest editJobRequest) {
		this.editJobRequest = editJobRequest;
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
			// Captures the generic ResponseResult<Void> type, which a class literal would erase.
			Type contentType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/job/deleteJob", editJobRequest, contentType);
		} catch (Exception e) {
            // Exceptions are printed and swallowed, so null goes to onPostExecute.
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
