/*
 * Loads a page of cloud goods. setRequest stores a CloudGoodsListRequest, and doInBackground posts
 * it to the cloud goods list path, parsing the reply as a ResponseResult that wraps a
 * CommonRowsResult of CloudGoodsInfo. Only the request field carries input; the string parameters
 * are ignored.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.CloudGoodsListRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CloudGoodsListTask extends BaseApiTask<CommonRowsResult<CloudGoodsInfo>> {

	private Activity mActivity;
	/**
	 * Holds whatever setRequest last stored. The task reads it only when doInBackground runs, so a
	 * later setRequest call before execution replaces the earlier value.
	 */
	private CloudGoodsListRequest storePageRequest;

	public CloudGoodsListTask(Activity activity,
			TaskListener<ResponseResult<CommonRowsResult<CloudGoodsInfo>>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	public void setRequest(CloudGoodsListRequest request) {
		storePageRequest = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<CommonRowsResult<CloudGoodsInfo>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CommonRowsResult<CloudGoodsInfo>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CommonRowsResult<CloudGoodsInfo>> result = null;
		try {
			// The TypeToken captures both generic layers, the rows wrapper and its CloudGoodsInfo
			// elements, for parsing.
			Type mType = new TypeToken<ResponseResult<CommonRowsResult<CloudGoodsInfo>>>(){}.getType();
			result = ApiClient.post(mActivity, "/cloudGoods/list", storePageRequest, mType);
		} catch (Exception e) {
			// Failures are only printed; the method then returns null.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<CommonRowsResult<CloudGoodsInfo>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}

}
