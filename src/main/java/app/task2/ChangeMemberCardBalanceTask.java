/*
 * Sends a member card balance change to "/member/changeMemberCardBalance" and returns a
 * ResponseResult with no payload. Call setRequest before execute, since doInBackground posts
 * whatever the request field holds when it runs. The string arguments passed to execute are
 * ignored.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ChangeMemberCardBalanceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 修改会员卡余额
 */
public class ChangeMemberCardBalanceTask extends BaseApiTask<Void> {

	/**
	 * Null until setRequest is called. A null here is passed unchanged to ApiClient.post.
	 */
	private ChangeMemberCardBalanceRequest request;
	private Activity activity;

	public ChangeMemberCardBalanceTask(Activity activity,
			TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(ChangeMemberCardBalanceRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		ResponseResult<Void> result = null;
		String url = "/member/changeMemberCardBalance";
		try {
			// Gson needs this type token to recover ResponseResult<Void> at runtime.
			Type receiveType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient.post(activity, url,
					request, receiveType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}

}
