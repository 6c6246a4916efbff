/*
 * Saves a service category. The ServiceCategory object passed to setRequest is posted as it is to
 * the service category save-or-update path, and the reply is parsed as a ResponseResult with a
 * Void payload. The same call is used whatever fields the category holds; the client makes no
 * add-or-edit choice here.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ServiceCategorySaveTask extends BaseApiTask<Void> {

	private Activity mActivity;
	/**
	 * The model object itself is the request body; it is null until setRequest is called.
	 */
	private ServiceCategory request;

	public ServiceCategorySaveTask(Activity activity,
			TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	public void setRequest(ServiceCategory request) {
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
			result = ApiClient.post(mActivity, "/serviceCategory/saveOrUpdate", request, mType);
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
