/*
 * Posts a CommonOtherInventoryOutOperateRequest to a path chosen at runtime and returns an
 * InventoryOutDetail in a ResponseResult. The path comes from setUrl rather than a constant, so
 * one task type can serve several endpoints that share these request and response types. Both
 * setUrl and setRequest must be called before the task runs, because doInBackground reads the two
 * fields directly.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonOtherInventoryOutOperateRequest;
import com.jalvonex.supercarstore.model.InventoryOutDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class InventoryOutDetailTask extends BaseApiTask<InventoryOutDetail> {
	private Activity activity;
	private CommonOtherInventoryOutOperateRequest request;
    /**
     * Holds the server path passed to ApiClient.post; whatever is stored here when doInBackground
     * runs is used as is.
     */
    private String url = "";

    public InventoryOutDetailTask(Activity activity,
			TaskListener<ResponseResult<InventoryOutDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
    }

    public void setUrl(String url) {
        this.url = url;
    }

	public void setRequest(CommonOtherInventoryOutOperateRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<InventoryOutDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<InventoryOutDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<InventoryOutDetail> result = null;
		try {
			Type type = new TypeToken<ResponseResult<InventoryOutDetail>>() {
			}.getType();
            // Only the path varies between uses; the response is always parsed as
            // InventoryOutDetail.
            result = ApiClient.post(activity, url, request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<InventoryOutDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
