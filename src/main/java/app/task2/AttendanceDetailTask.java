/*
 * Fetches the details of one attendance record. The first string argument becomes the attendanceId
 * of an AttendanceRequest, which is posted to "/attendance/queryDetails" through ApiClient with
 * the caller's Activity. The reply is parsed as ResponseResult<AttendanceDetailResult>. The
 * lifecycle overrides only call their BaseApiTask counterparts, and BaseApiTask holds the
 * listener.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AttendanceDetailResult;
import com.jalvonex.supercarstore.model.AttendanceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 考勤明细接口
 */
public class AttendanceDetailTask extends BaseApiTask<AttendanceDetailResult> {
	/**
	 * Kept in its own field, apart from the copy given to super, so that doInBackground can pass
	 * it to ApiClient.post.
	 */
	private Activity activity;

	public AttendanceDetailTask(Activity activity,
			TaskListener<ResponseResult<AttendanceDetailResult>> taskListener) {
		super(activity, taskListener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<AttendanceDetailResult>> taskListener) {
		super.setListener(taskListener);
	}

	@Override
	protected ResponseResult<AttendanceDetailResult> doInBackground(
			String... strings) {
		super.doInBackground(strings);
		AttendanceRequest attendanceRequest = new AttendanceRequest();
		// At least one argument is required. With none, strings[0] throws before the try block, so
		// this catch does not handle it.
		attendanceRequest.attendanceId = strings[0];

		ResponseResult<AttendanceDetailResult> responseResult = null;
		try {
			// The anonymous TypeToken subclass keeps the nested generic type, which Gson needs to
			// rebuild the result object.
			Type tType = new TypeToken<ResponseResult<AttendanceDetailResult>>() {
			}.getType();

			responseResult = ApiClient.post(
					activity, "/attendance/queryDetails", attendanceRequest,
					tType);

		} catch (Exception e) {
			// Any exception is only logged, so responseResult stays null and null is returned.
			e.printStackTrace();
		}

		return responseResult;
	}

	@Override
	protected void onPostExecute(
			ResponseResult<AttendanceDetailResult> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
