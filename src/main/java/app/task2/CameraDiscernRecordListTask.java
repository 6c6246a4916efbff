/*
 * Fetches a list of camera recognition records and returns it typed as
 * ResponseResult<CameraDiscernRecordListResult>. The caller sets a request and, optionally, the
 * todayOnly flag before running the task. That flag picks which of two endpoints doInBackground
 * posts to. Both endpoints receive the same request object and decode into the same result type.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CameraDiscernRecordListResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.CameraDiscernRecordListRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**查询摄像头识别记录列表
 * 
 */
public class CameraDiscernRecordListTask extends BaseApiTask<CameraDiscernRecordListResult> {

	/**
	 * Read by doInBackground when the task runs. If setRequest was never called, it is sent as
	 * null.
	 */
	private CameraDiscernRecordListRequest request;
	// 是否获取今日识别记录
	private boolean todayOnly = false;
	private Activity activity;

	public CameraDiscernRecordListTask(Activity context, TaskListener<ResponseResult<CameraDiscernRecordListResult>> listener) {
		super(context, listener);
		this.activity = context;
	}

	public void setRequest(CameraDiscernRecordListRequest request) {
		this.request = request;
	}

	/**
	 * Must be set before the task runs to take effect. It defaults to false, which selects the
	 * full record list.
	 */
	public void setTodayOnly(boolean todayOnly) {
		this.todayOnly = todayOnly;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CameraDiscernRecordListResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CameraDiscernRecordListResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<CameraDiscernRecordListResult> result = null;
		// Only the path depends on the flag. For example, setTodayOnly(true) sends the request to
		// "/camera/listTodayIdentificationRecord", and the default false sends it to
		// "/camera/listIdentificationRecord".
		String uri = todayOnly ? "/camera/listTodayIdentificationRecord" : "/camera/listIdentificationRecord";
		try {
			Type type = new TypeToken<ResponseResult<CameraDiscernRecordListResult>>() {
			}.getType();
			result = ApiClient.post(activity, uri,request, type);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<CameraDiscernRecordListResult> response) {
		super.onPostExecute(response);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
