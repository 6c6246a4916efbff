/*
 * Loads a page of cloud tags: doInBackground posts the ListCloudTagRequest set through setRequest
 * and parses the reply as a ResponseResult wrapping a BasePagingResult of CloudTagBean. The
 * request should be set before each run.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BasePagingResult;
import com.jalvonex.supercarstore.model.CloudTagBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.ListCloudTagRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ListCloudTagTask extends BaseApiTask<BasePagingResult<CloudTagBean>> {

	private Activity activity;
	/**
	 * Sent as the body; it stays null until setRequest is called.
	 */
	private ListCloudTagRequest request;

	public ListCloudTagTask(Activity activity, TaskListener<ResponseResult<BasePagingResult<CloudTagBean>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(ListCloudTagRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<BasePagingResult<CloudTagBean>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<BasePagingResult<CloudTagBean>> doInBackground(String... params) {
		// Unlike most tasks in this package, this method does not call super.doInBackground before
		// posting.
		ResponseResult<BasePagingResult<CloudTagBean>> res = null;
		try {
			// This anonymous TypeToken captures the nested BasePagingResult<CloudTagBean> type, so
			// the page contents keep their element type.
			Type type = new TypeToken<ResponseResult<BasePagingResult<CloudTagBean>>>() {
			}.getType();
			res = ApiClient.post(activity, "/cloudGoods/listCloudTag", request, type);
		} catch (Exception e) {
			// Exceptions are printed and swallowed, leaving res null.
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<BasePagingResult<CloudTagBean>> result) {
		super.onPostExecute(result);
	}
}
