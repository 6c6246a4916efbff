/*
 * Loads goods inventory detail rows by posting a GoodsInventoryDetailRequest to the inventory
 * detail list endpoint. The reply is parsed into a ResponseResult wrapping a CommonRowsResult of
 * GoodsInventoryDetail. The caller supplies the request with setRequest before running the task.
 * The background step posts through ApiClient using the stored activity and returns the parsed
 * value, or null on an exception.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class GoodsInventoryDetailTask extends BaseApiTask<CommonRowsResult<GoodsInventoryDetail>> {
	/**
	 * Query sent as the post body. It is read only at execution time, so later changes to this
	 * object before the post are included.
	 */
	private GoodsInventoryDetailRequest request;
	private Activity activity;

	public GoodsInventoryDetailTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<GoodsInventoryDetail>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(GoodsInventoryDetailRequest request){
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CommonRowsResult<GoodsInventoryDetail>>> listener) {
		super.setListener(listener);
	}
	
	@Override
	protected ResponseResult<CommonRowsResult<GoodsInventoryDetail>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CommonRowsResult<GoodsInventoryDetail>> result = null;
		try {
			
			// The two-level generic type is captured through an anonymous TypeToken, because Gson
			// cannot recover CommonRowsResult<GoodsInventoryDetail> from erased class literals.
			TypeToken<ResponseResult<CommonRowsResult<GoodsInventoryDetail>>> tt = new TypeToken<ResponseResult<CommonRowsResult<GoodsInventoryDetail>>>() {};
			Type type = tt.getType();
			result = ApiClient.post(activity,"/inventory/listGoodsInventoryInDetail",request,type);
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	@Override
	protected void onPostExecute(ResponseResult<CommonRowsResult<GoodsInventoryDetail>> result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
