/*
 * Loads the detail of a store goods item. The MallGoodsDetailRequest set through
 * setMallGoodsDetailRequest is posted to "/store/goods/storeGoodsDetail", and the reply is parsed
 * into ResponseResult<MallGoodsDetail>. The other overrides only delegate to BaseApiTask, so the
 * task's work lies in doInBackground and the request field it reads.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MallGoodsDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.MallGoodsDetailRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class MallGoodsDetailTask extends BaseApiTask<MallGoodsDetail> {

	/**
	 * Must be set before the task runs; otherwise doInBackground posts null.
	 */
	private MallGoodsDetailRequest mallGoodsDetailRequest;
	private Activity activity;

	public MallGoodsDetailTask(Activity activity, TaskListener<ResponseResult<MallGoodsDetail>> listener){
		super(activity,listener);
		this.activity = activity;
	}

	public void setMallGoodsDetailRequest(MallGoodsDetailRequest mallGoodsDetailRequest) {
		this.mallGoodsDetailRequest = mallGoodsDetailRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<MallGoodsDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<MallGoodsDetail> doInBackground(String... params) {
		// The base work runs first and its return value is discarded.
		super.doInBackground(params);
		
		ResponseResult<MallGoodsDetail> result = null;
		try{        	
			// The anonymous subclass lets Gson read the generic MallGoodsDetail argument at
			// runtime.
			Type type = new TypeToken<ResponseResult<MallGoodsDetail>>(){}.getType();
			String url = "/store/goods/storeGoodsDetail";
			result = ApiClient.post(activity, url, mallGoodsDetailRequest, type);
		}catch(Exception e){
			// Any exception is printed and the method returns null.
			e.printStackTrace();
		}		
		
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<MallGoodsDetail> result) {
		// Passes the possibly null result through.
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Progress values go unchanged to BaseApiTask.
		super.onProgressUpdate(values);
	}
}
