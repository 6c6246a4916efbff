/*
 * Fetches the detail of one account user. The caller stores a QueryAccountUserRequest with the
 * setter, and doInBackground posts it to the account-user detail endpoint. The parsed
 * ResponseResult, or null if the call throws, is then handed to onPostExecute and the listener
 * given to the constructor.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AccountUserInfo;
import com.jalvonex.supercarstore.model.QueryAccountUserRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class AccountUserDetailTask extends BaseApiTask<AccountUserInfo> {
	/**
	 * Held here as well as handed to super, because doInBackground passes it to ApiClient.post as
	 * its first argument.
	 */
	private Activity activity;
	private QueryAccountUserRequest queryAccountUserRequest;

	public AccountUserDetailTask(Activity activity, TaskListener<ResponseResult<AccountUserInfo>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	/**
	 * doInBackground reads this field when it runs, so set it before the task executes; otherwise
	 * the post carries null.
	 */
	public void setQueryAccountUserRequest(QueryAccountUserRequest queryAccountUserRequest) {
		this.queryAccountUserRequest = queryAccountUserRequest;
	}


	/**
	 * This override and the other pass-through overrides below only delegate to super and add no
	 * behavior of their own.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<AccountUserInfo>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<AccountUserInfo> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<AccountUserInfo> result = null;
		try {
			// The anonymous TypeToken subclass keeps the full generic type
			// ResponseResult<AccountUserInfo>, which a plain class literal would lose to erasure.
			Type contentType = new TypeToken<ResponseResult<AccountUserInfo>>() {
			}.getType();
			result = ApiClient
					.post(activity, "//accountUser/queryDetail", queryAccountUserRequest, contentType);
		} catch (Exception e) {
            // Any exception is printed and swallowed, so result stays null and null reaches
            // onPostExecute.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<AccountUserInfo> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
