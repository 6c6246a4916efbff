/*
 * Looks up supplier information for a goods item by posting a GoodsSupplierInfoRequest to
 * "/goods/queryGoodsSupplierInfo". The reply is parsed into GoodsDetailSupplierInfoResult. Callers
 * create the task with an Activity and a listener, call setGoodsSupplierInfoRequest, and then run
 * it, while the remaining overrides defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsDetailSupplierInfoResult;
import com.jalvonex.supercarstore.model.GoodsSupplierInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class GoodsSupplierInfoTask extends BaseApiTask<GoodsDetailSupplierInfoResult> {

	/**
	 * Posted as the request body; it must be set before the task runs or null is sent.
	 */
	private GoodsSupplierInfoRequest goodsSupplierInfoRequest;
	/**
	 * Context handed to ApiClient.post.
	 */
	private Activity activity;

	public GoodsSupplierInfoTask(Activity activity, TaskListener<ResponseResult<GoodsDetailSupplierInfoResult>> listener){
		super(activity,listener);
		this.activity = activity;
	}

	public void setGoodsSupplierInfoRequest(
			GoodsSupplierInfoRequest goodsSupplierInfoRequest) {
		this.goodsSupplierInfoRequest = goodsSupplierInfoRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<GoodsDetailSupplierInfoResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<GoodsDetailSupplierInfoResult> doInBackground(String... params) {
		// Calls the base doInBackground first and ignores its return value; this method returns
		// its own result.
		super.doInBackground(params);
		
		ResponseResult<GoodsDetailSupplierInfoResult> result = null;
		try{
			// The anonymous TypeToken subclass lets Gson see the generic argument
			// GoodsDetailSupplierInfoResult.
			Type type = new TypeToken<ResponseResult<GoodsDetailSupplierInfoResult>>(){}.getType();	
			String url = "/goods/queryGoodsSupplierInfo";
			result = ApiClient.post(activity, url, goodsSupplierInfoRequest, type);
		}catch(Exception e){
			// On any exception the stack trace is printed and the result remains null.
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<GoodsDetailSupplierInfoResult> result) {
		// Passes the result through to BaseApiTask.
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// Progress values go straight to the base class.
		super.onProgressUpdate(values);
	}
}
