/*
 * Queries one other-outbound inventory bill: doInBackground posts the OtherInventoryOutRequest set
 * through setRequest and parses the reply as ResponseResult<InventoryOutDetail>. setRequest must
 * come before execution, because the field is read only when doInBackground runs.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryOutDetail;
import com.jalvonex.supercarstore.model.OtherInventoryOutRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 查询其它出库单
 *
 */
public class QueryOtherInventoryOutTask extends BaseApiTask<InventoryOutDetail> {
	/**
	 * Stored so that doInBackground can give ApiClient.post a context.
	 */
	private Activity activity;
	// request param
	private OtherInventoryOutRequest request;

	public QueryOtherInventoryOutTask(Activity activity, TaskListener<ResponseResult<InventoryOutDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	/**
	 * A later call made before execution overwrites the earlier request.
	 */
	public void setRequest(OtherInventoryOutRequest request) {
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

		ResponseResult<InventoryOutDetail> res = null;
		try {
			// The TypeToken lets the parser target InventoryOutDetail inside the generic wrapper.
			Type type = new TypeToken<ResponseResult<InventoryOutDetail>>() {}.getType();
			res = ApiClient.post(activity, "/otherInventory/queryDetail", request, type);
		} catch (Exception e) {
			// The exception is only printed, so a null result signals failure.
			e.printStackTrace();
		}
		return res;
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
