/*
 * Lists partner account records by posting the ListPartnerAccountRecordRequest to
 * "/incomeAndExpense/listPartnerAccountRecord". The reply is parsed into
 * ResponseResult<CommonRowsResult<PartnerAccountRecordDetail>>. The caller constructs the task
 * with an Activity and a listener, stores the request through setListPartnerAccountRecordRequest,
 * and then runs it. The other overrides add nothing beyond BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListPartnerAccountRecordRequest;
import com.jalvonex.supercarstore.model.PartnerAccountRecordDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class PartnerAccountRecordTask extends BaseApiTask<CommonRowsResult<PartnerAccountRecordDetail>> {

	/**
	 * doInBackground reads this as the post body, so it must be set first; otherwise null is sent.
	 */
	private ListPartnerAccountRecordRequest listPartnerAccountRecordRequest;
	/**
	 * Context argument for ApiClient.post.
	 */
	private Activity activity;

	public PartnerAccountRecordTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<PartnerAccountRecordDetail>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setListPartnerAccountRecordRequest(ListPartnerAccountRecordRequest listPartnerAccountRecordRequest) {
		this.listPartnerAccountRecordRequest = listPartnerAccountRecordRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CommonRowsResult<PartnerAccountRecordDetail>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CommonRowsResult<PartnerAccountRecordDetail>> doInBackground(String... params) {
		// Runs the base hook before the request is posted.
		super.doInBackground(params);
		
		ResponseResult<CommonRowsResult<PartnerAccountRecordDetail>> result = null;
		try{
			// This captures three levels of generics. Without the TypeToken subclass, Gson would
			// see only the raw ResponseResult and could not build PartnerAccountRecordDetail
			// objects.
			Type type = new TypeToken<ResponseResult<CommonRowsResult<PartnerAccountRecordDetail>>>(){}.getType();
			String url = "/incomeAndExpense/listPartnerAccountRecord";
			result = ApiClient.post(activity, url, listPartnerAccountRecordRequest, type);
		}catch(Exception e){
			// The exception is only printed, so null is returned.
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<CommonRowsResult<PartnerAccountRecordDetail>> result) {
		// BaseApiTask receives the result unchanged, including null.
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// No local handling of progress values.
		super.onProgressUpdate(values);
	}
}
