/*
 * Fetches the permission definitions from "/role/listAuthDefinition" as a list of AuthNode
 * objects, posting the request set through setRequest. doInBackground performs the post and
 * returns the parsed ResponseResult. onPostExecute forwards that result unchanged to the
 * superclass. The string arguments to execute go to super.doInBackground and are not otherwise
 * read.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AuthNode;
import com.jalvonex.supercarstore.model.ListAuthDefinitionRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取权限定义对象
 */
public class ListAuthDefinitionTask extends
		BaseApiTask<List<AuthNode>> {

	private Activity activity;

	/**
	 * Must be set before execute, because it is read only inside doInBackground.
	 */
	private ListAuthDefinitionRequest request;

	public ListAuthDefinitionTask(Activity activity,
			TaskListener<ResponseResult<List<AuthNode>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(ListAuthDefinitionRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<AuthNode>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<AuthNode>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<List<AuthNode>> result = null;
		String url = "/role/listAuthDefinition";

		try {
			// The anonymous subclass captures List<AuthNode> inside ResponseResult. This makes
			// Gson build AuthNode elements rather than generic maps.
			Type receiveType = new TypeToken<ResponseResult<List<AuthNode>>>() {
			}.getType();
			result = ApiClient.post(activity, url, request,
					receiveType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<AuthNode>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
