/*
 * Queries the parent company groups at "/companyGroup/listParentGroup" and returns them as a list
 * of CompanyGroupDetail. The caller may set a NothingRequest through setRequest. doInBackground
 * posts the field as it stands, null included. onPostExecute passes the parsed or null result to
 * the base task.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CompanyGroupDetail;
import com.jalvonex.supercarstore.model.NothingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询所有父集体门店组
 * 
 */
public class ListParentCompanyGroupTask extends
		BaseApiTask<List<CompanyGroupDetail>> {

	/**
	 * Optional. If setRequest is not called, ApiClient.post receives null as the body.
	 */
	private NothingRequest request;
	private Activity activity;

	public ListParentCompanyGroupTask(Activity activity,
			TaskListener<ResponseResult<List<CompanyGroupDetail>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(NothingRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<List<CompanyGroupDetail>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<CompanyGroupDetail>> doInBackground(
			String... params) {
		super.doInBackground(params);
		ResponseResult<List<CompanyGroupDetail>> result = null;
		String url = "/companyGroup/listParentGroup";
		try {
			// Captures the List<CompanyGroupDetail> argument so Gson builds CompanyGroupDetail
			// elements.
			Type receiveType = new TypeToken<ResponseResult<List<CompanyGroupDetail>>>() {
			}.getType();
			result = ApiClient.post(
					activity, url, request, receiveType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(
			ResponseResult<List<CompanyGroupDetail>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
