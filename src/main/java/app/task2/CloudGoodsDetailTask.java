/*
 * Fetches the details of one cloud goods item. The CloudGoodsDetailRequest stored by setRequest is
 * posted to the cloud goods detail path and parsed into a ResponseResult of CloudGoodsInfo. The
 * string parameters of doInBackground are not used; all input comes from the request field.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CloudGoodsDetailRequest;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CloudGoodsDetailTask extends BaseApiTask<CloudGoodsInfo> {

	private Activity mActivity;
	/**
	 * Read in doInBackground, so setRequest has to come before execution; until then it is null.
	 */
	private CloudGoodsDetailRequest request;

	public CloudGoodsDetailTask(Activity activity,
			TaskListener<ResponseResult<CloudGoodsInfo>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	public void setRequest(CloudGoodsDetailRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<CloudGoodsInfo>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CloudGoodsInfo> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CloudGoodsInfo> result = null;
		try {
			Type mType = new TypeToken<ResponseResult<CloudGoodsInfo>>() {
			}.getType();
			result = ApiClient.post(mActivity, "/cloudGoods/queryDetail", request, mType);
		} catch (Exception e) {
			// On any exception the stack trace is printed and null is returned instead of a
			// result.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<CloudGoodsInfo> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
