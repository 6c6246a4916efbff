/*
 * Fetches a preview of a WeChat template message for a bill. It posts a GetWXPushPreviewRequest
 * and parses the reply as ResponseResult<WXPushPreviewResult>. The request is stored by setRequest
 * and read when doInBackground runs, so it must be set first. The post goes through ApiClient with
 * the activity given to the constructor. An exception is logged and leaves the result null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GetWXPushPreviewRequest;
import com.jalvonex.supercarstore.model.WXPushPreviewResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class WxPushPreviewTask extends BaseApiTask<WXPushPreviewResult> {
	/**
	 * Post body. If setRequest is not called before execution, null is sent.
	 */
	private GetWXPushPreviewRequest request;
	private Activity activity;
	
	public WxPushPreviewTask ( Activity activity, TaskListener<ResponseResult<WXPushPreviewResult>> listener) {
		super(activity , listener);
		this.activity = activity;
	}
	
	public void setRequest(GetWXPushPreviewRequest request) {
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
	}
	
	@Override
	public void setListener(TaskListener<ResponseResult<WXPushPreviewResult>> listener) {
		super.setListener(listener);
	}
	
	@Override
	protected ResponseResult<WXPushPreviewResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<WXPushPreviewResult> result = null;
		try {
			
			// Keeps the generic reply type so that Gson can deserialize the WXPushPreviewResult
			// payload.
			TypeToken<ResponseResult<WXPushPreviewResult>> tt = new TypeToken<ResponseResult<WXPushPreviewResult>>() {};
			Type type = tt.getType();
			result = ApiClient.post(activity , "/bill/previewWechatTemplateMessage", request, type);
			
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<WXPushPreviewResult> result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	}
