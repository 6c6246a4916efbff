/*
 * Requests the booking schedule as a list. The BookingScheduleRequest stored by setRequest is
 * posted to the schedule path, and the reply is parsed into a ResponseResult holding a List of
 * BookingSchedule. setRequest should run before execution, because doInBackground reads the field
 * at that point and ignores its string parameters.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingSchedule;
import com.jalvonex.supercarstore.model.BookingScheduleRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class BookingScheduleTask extends BaseApiTask<List<BookingSchedule>> {

	private Activity mActivity;
	/**
	 * Stays null until setRequest is called; a null value is passed to ApiClient.post unchanged.
	 */
	private BookingScheduleRequest request;

	public BookingScheduleTask(Activity activity,
			TaskListener<ResponseResult<List<BookingSchedule>>> listener) {
		super(activity, listener);
		mActivity = activity;
	}

	public void setRequest(BookingScheduleRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<List<BookingSchedule>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<BookingSchedule>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<List<BookingSchedule>> result = null;
		try {
			// The anonymous TypeToken subclass captures the nested generic type, so the list
			// elements can be parsed as BookingSchedule despite erasure.
			Type mType = new TypeToken<ResponseResult<List<BookingSchedule>>>() {
			}.getType();
			result = ApiClient.post(mActivity, "/booking/schedule", request, mType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<BookingSchedule>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
