/*
 * Sets the first execute argument as the roleId of a new Role and posts that Role as the body to
 * "/role/listNUsers". The reply is parsed into a List of Employee inside a ResponseResult. The
 * request is rebuilt on every run, so no setter exists.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.Role;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class RoleEmployeeListTask extends BaseApiTask<List<Employee>> {
	private Activity activity;

	public RoleEmployeeListTask(Activity activity, TaskListener<ResponseResult<List<Employee>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<Employee>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<Employee>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<List<Employee>> result = null;
		// Only roleId is set. It is read from params[0] before the try, so execute must receive
		// the role id as its first argument.
		Role role = new Role();
		role.roleId = params[0];
		try {
			Type type = new TypeToken<ResponseResult<List<Employee>>>() {
			}.getType();
			result = ApiClient.post(activity, "/role/listNUsers", role, type);
		} catch (Exception e) {
			// A failed post yields null after the trace is printed.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<Employee>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
