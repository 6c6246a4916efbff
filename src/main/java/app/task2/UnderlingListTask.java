/*
 * Posts a null body to "/user/queryMyAllUnderLings" and returns an ArrayList of Employee inside a
 * ResponseResult. The task takes no request or execute arguments. It needs only the activity, used
 * as the context for ApiClient.post, and the listener given to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UnderlingListTask extends BaseApiTask<ArrayList<Employee>> {
	private Activity activity;

	public UnderlingListTask(Activity activity, TaskListener<ResponseResult<ArrayList<Employee>>> listener) {
		super(activity, listener);
		this.activity=activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ArrayList<Employee>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ArrayList<Employee>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<ArrayList<Employee>> result = null;
		try {
			// The anonymous TypeToken subclass carries the generic element type to Gson at
			// runtime.
			Type type = new TypeToken<ResponseResult<List<Employee>>>() {
			}.getType();
			result = ApiClient.post(activity, "/user/queryMyAllUnderLings", null, type);
		} catch (Exception e) {
			// Exceptions are printed, and the task returns null.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Passes the result through to the base class as is.
	 */
	@Override
	protected void onPostExecute(ResponseResult<ArrayList<Employee>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
