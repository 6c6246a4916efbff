/*
 * Lists the employees assigned to a role. The role id comes as the first execution parameter, not
 * through a setter. doInBackground builds a Role around that id, posts it to the role user
 * endpoint and returns the parsed list wrapper.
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

public class RoleUsersTask extends BaseApiTask<List<Employee>> {
	private Activity activity;

	public RoleUsersTask(Activity activity, TaskListener<ResponseResult<List<Employee>>> listener) {
		super(activity, listener);
		this.activity=activity;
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
		Role request=new Role();
		// Requires at least one parameter, and any extra ones are ignored. With none, params[0]
		// throws before the try block, so that error is not caught here.
		request.roleId=params[0];

		ResponseResult<List<Employee>> responseResult = null;
		try {
			Type type = new TypeToken<ResponseResult<List<Employee>>>(){}.getType();
			responseResult = ApiClient.post(activity, "/role/listUsers", request, type);
		} catch (Exception e) {
			// Only exceptions from the post and the parsing are caught; they are printed and the
			// result stays null.
			e.printStackTrace();
		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<Employee>> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
