/*
 * Posts an InventoryRequest to "/stocktakingBill/queryDetail" and returns a StockTakingBillDetail
 * inside a ResponseResult. The caller must call setRequest before running, since doInBackground
 * reads the field at that point. The activity from the constructor is the context passed to
 * ApiClient.post, and the lifecycle overrides only call the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.StockTakingBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class StockTakingDetailTask extends BaseApiTask<StockTakingBillDetail> {
	private Activity activity;
	/**
	 * Read when the background work starts, so a later setRequest call does not change a request
	 * already sent.
	 */
	private InventoryRequest request;

	public StockTakingDetailTask(Activity activity,
			TaskListener<ResponseResult<StockTakingBillDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(InventoryRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<StockTakingBillDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<StockTakingBillDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<StockTakingBillDetail> result = null;
		try {
			Type type = new TypeToken<ResponseResult<StockTakingBillDetail>>() {
			}.getType();
			result = ApiClient.post(activity, "/stocktakingBill/queryDetail", request, type);
		} catch (Exception e) {
			// The trace is printed, and null is returned in place of a response.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<StockTakingBillDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
