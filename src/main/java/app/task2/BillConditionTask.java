/*
 * Fetches the bill filter conditions from the server and returns them as a BillConditionResult.
 * The endpoint takes no body, so the task holds no request and uses its params only to pass them
 * to the base doInBackground.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillConditionResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class BillConditionTask extends BaseApiTask<BillConditionResult> {
	// 声明变量
	private Activity activity;

	public BillConditionTask(Activity mActivity, TaskListener<ResponseResult<BillConditionResult>> listener) {
		super(mActivity, listener);

		activity = mActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<BillConditionResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<BillConditionResult> doInBackground(String... params) {
		// The base call's return value is discarded, and only the post result below is returned.
		super.doInBackground(params);

		ResponseResult<BillConditionResult> result = null;
		try {
			Type type = new TypeToken<ResponseResult<BillConditionResult>>() {
			}.getType();
			// The body passed is null; if the call throws, the stack trace is printed and the task
			// returns null.
			result = ApiClient.post(activity, "/bill/queryBillConditionV5_2_0",null, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<BillConditionResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
