/*
 * Fetches a list of companies for a company group request and returns it as a List<Company>. The
 * CompanyGroupListCompanyRequest set by setRequest is posted unchanged to
 * /companyGroup/listOptionalCompany. If the post throws, the task returns null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyGroupListCompanyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class ListOptionalCompanyTask extends BaseApiTask<List<Company>> {
	// 声明变量
	private Activity activity;
	private CompanyGroupListCompanyRequest request;

	public ListOptionalCompanyTask(Activity mActivity, TaskListener<ResponseResult<List<Company>>> listener) {
		super(mActivity, listener);
		activity = mActivity;
	}

	public void setRequest(CompanyGroupListCompanyRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<Company>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<Company>> doInBackground(String... params) {
		super.doInBackground(params);

		ResponseResult<List<Company>> result = null;
		try {
			// Without the TypeToken, erasure would leave Gson only a raw List, and the elements
			// would not be decoded as Company objects.
			Type type = new TypeToken<ResponseResult<List<Company>>>() {
			}.getType();
			// Exceptions are printed and turn into a null return.
			result = ApiClient.post(activity, "/companyGroup/listOptionalCompany",request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<Company>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
