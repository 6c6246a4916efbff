/*
 * Posts an attendance check-in from doInBackground and returns the reply parsed as
 * ResponseResult<Void>. setRequest has to be called before the task runs, because doInBackground
 * reads the request field only at that point.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AttendanceAddRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 考勤打卡
 *
 */
public class AttendTask extends BaseApiTask<Void> {
	private Activity activity;
	// request param
	private AttendanceAddRequest request;

	public AttendTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(AttendanceAddRequest request) {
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
		super.doInBackground(params);

		ResponseResult<Void> res = null;
		try {
			// The anonymous Gson TypeToken subclass keeps the generic type, so the body is parsed
			// as ResponseResult<Void> rather than as a raw type.
			Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
			res = ApiClient.post(activity, "/v2_0_12/attendance/attend", request, type);
		} catch (Exception e) {
			// Network or parsing errors are only printed; res then stays null and the task returns
			// null instead of throwing.
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
