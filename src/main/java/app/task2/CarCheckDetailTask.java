/*
 * Queries one car detection record by posting a CarCheckDetailRequest and parses the reply as
 * ResponseResult<CarCheckRecordDetail>. Callers set the request before running the task.
 * doInBackground performs the post with the Activity as context and returns null if anything
 * throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarCheckDetailRequest;
import com.jalvonex.supercarstore.model.CarCheckRecordDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 查询车辆检测详情
 */
public class CarCheckDetailTask extends BaseApiTask<CarCheckRecordDetail>{
	
	private Activity activity;
	private CarCheckDetailRequest request;
	
	public CarCheckDetailTask(Activity activity,TaskListener<ResponseResult<CarCheckRecordDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	/**
	 * Only the value held here when doInBackground runs is sent.
	 */
	public void setRequest(CarCheckDetailRequest request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	public void setListener(TaskListener<ResponseResult<CarCheckRecordDetail>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<CarCheckRecordDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CarCheckRecordDetail> result = null;
		try {
			Type listType = new TypeToken<ResponseResult<CarCheckRecordDetail>>(){}.getType();
			result = ApiClient.post(activity, "/car/queryDetection", request, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Forwards the result, which may be null, to the base implementation without inspecting it.
	 */
	@Override
	protected void onPostExecute(ResponseResult<CarCheckRecordDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
