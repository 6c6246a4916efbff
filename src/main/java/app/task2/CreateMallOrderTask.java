/*
 * Creates a store goods order by posting a CreateMallOrderRequest and returns the parsed
 * StoreGoodsBillAndGetPayResult inside a ResponseResult. The request is set with setRequest before
 * execution. doInBackground then sends it through ApiClient.post with the constructor's Activity
 * as context.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.StoreGoodsBillAndGetPayResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.CreateMallOrderRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 创建商城订单
 */
public class CreateMallOrderTask extends BaseApiTask<StoreGoodsBillAndGetPayResult>{
	
	private Activity activity;
	private CreateMallOrderRequest request;
	
	public CreateMallOrderTask(Activity activity,TaskListener<ResponseResult<StoreGoodsBillAndGetPayResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	/**
	 * doInBackground sends whatever object this field holds when it runs.
	 */
	public void setRequest(CreateMallOrderRequest request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	public void setListener(TaskListener<ResponseResult<StoreGoodsBillAndGetPayResult>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<StoreGoodsBillAndGetPayResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<StoreGoodsBillAndGetPayResult> result = null;
		try {
			// The anonymous TypeToken subclass gives Gson the complete generic type, so the
			// payload is built as a StoreGoodsBillAndGetPayResult.
			Type listType = new TypeToken<ResponseResult<StoreGoodsBillAndGetPayResult>>(){}.getType();
			result = ApiClient.post(activity, "/storeGoodsPayment/createBillV9_0_0", request, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<StoreGoodsBillAndGetPayResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
