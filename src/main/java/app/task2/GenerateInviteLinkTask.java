/*
 * Generates an invite share link. The call posts to "/user/generateInviteLink" with a null request
 * argument and the caller's Activity, then parses the reply as ResponseResult<ShareResult>. No
 * input is taken from the task arguments. The lifecycle overrides just call through to
 * BaseApiTask, which holds the listener.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ShareResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 生成邀请分享链接
 */
public class GenerateInviteLinkTask extends BaseApiTask<ShareResult> {
	/**
	 * The Activity is passed to ApiClient.post as its first argument.
	 */
	private Activity activity;

	public GenerateInviteLinkTask(Activity activity,
			TaskListener<ResponseResult<ShareResult>> taskListener) {
		super(activity, taskListener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ShareResult>> taskListener) {
		super.setListener(taskListener);
	}

	@Override
	protected ResponseResult<ShareResult> doInBackground(String... strings) {
		// The arguments are forwarded to the base class but play no part in the request.
		super.doInBackground(strings);
		ResponseResult<ShareResult> responseResult = null;
		try {
			// The TypeToken preserves the ShareResult type argument so that Gson can build the
			// wrapped object.
			Type tType = new TypeToken<ResponseResult<ShareResult>>() {
			}.getType();

			// There is no request object, so null is passed as the body argument.
			responseResult = ApiClient.post(
					activity, "/user/generateInviteLink", null, tType);

		} catch (Exception e) {

			// Any exception is printed, and the method then returns null.
			e.printStackTrace();
		}

		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<ShareResult> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
