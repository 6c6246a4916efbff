/*
 * Fetches member statistics from the server and parses them into a ResponseResult holding a
 * MemberStatisticInfo. The task takes no request object. doInBackground posts a null body to the
 * statistics endpoint through ApiClient, using the activity given to the constructor. A thrown
 * exception is logged and the task returns null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberStatisticInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class MemberStatisticsTask extends BaseApiTask<MemberStatisticInfo> {
	/**
	 * Stored separately from the base class so that doInBackground can pass it to ApiClient.post.
	 */
	private Activity activity;
	
	public MemberStatisticsTask(Activity activity, TaskListener<ResponseResult<MemberStatisticInfo>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
	}
	@Override
	public void setListener(TaskListener<ResponseResult<MemberStatisticInfo>> listener) {
		super.setListener(listener);
	}
	@Override
	protected ResponseResult<MemberStatisticInfo> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<MemberStatisticInfo> result=null;
		try {
			// The anonymous subclass records ResponseResult<MemberStatisticInfo> with its type
			// argument, which Gson needs to build the inner object.
			TypeToken<ResponseResult<MemberStatisticInfo>> tt = new TypeToken<ResponseResult<MemberStatisticInfo>>() {
			};
			Type type = tt.getType();
			// Null is passed as the body because this endpoint is called without parameters here.
			result = ApiClient.post(activity, "/member/listStatisticInfo",null, type);
		} catch (Exception e) {
            e.printStackTrace();
		} 
		return result;
	}
	@Override
	protected void onPostExecute(ResponseResult<MemberStatisticInfo> result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}
