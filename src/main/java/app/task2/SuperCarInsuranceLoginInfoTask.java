/*
 * Queries insurance login information. The call posts to "/insuranceProxy/queryInsuranceLoginInfo"
 * with a null request argument and the caller's Activity, then parses the reply as
 * ResponseResult<InsuranceLoginInfo>. Nothing from the task arguments is sent. The lifecycle
 * overrides and setListener only call through to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InsuranceLoginInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 查询保险登录信息
 */
public class SuperCarInsuranceLoginInfoTask extends BaseApiTask<InsuranceLoginInfo> {
	/**
	 * The Activity is passed as the first argument to ApiClient.post.
	 */
	private Activity activity;

	public SuperCarInsuranceLoginInfoTask(Activity activity,
			TaskListener<ResponseResult<InsuranceLoginInfo>> taskListener) {
		super(activity, taskListener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<InsuranceLoginInfo>> taskListener) {
		super.setListener(taskListener);
	}

	@Override
	protected ResponseResult<InsuranceLoginInfo> doInBackground(
			String... strings) {
		// The strings are forwarded to the base class but do not affect the request.
		super.doInBackground(strings);
		ResponseResult<InsuranceLoginInfo> responseResult = null;
		try {
			// The TypeToken keeps the InsuranceLoginInfo type argument so that Gson can rebuild
			// the wrapped result.
			Type tType = new TypeToken<ResponseResult<InsuranceLoginInfo>>() {
			}.getType();

			// No request object is built, so null is passed as the body argument.
			responseResult = ApiClient.post(
					activity, "/insuranceProxy/queryInsuranceLoginInfo", null,
					tType);

		} catch (Exception e) {
			// Any exception is only logged, which leaves the returned value null.
			e.printStackTrace();
		}

		return responseResult;
	}

	@Override
	protected void onPostExecute(
			ResponseResult<InsuranceLoginInfo> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
