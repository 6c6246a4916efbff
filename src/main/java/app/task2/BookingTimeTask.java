/*
 * Queries available booking times in the background and returns them as a ResponseResult wrapping
 * an ArrayList of BookingTimeItem. Callers create the task with a listener, call setRequest with
 * the query, then run it. doInBackground posts that request to /booking/queryBookingTime and
 * returns the decoded reply, or null when ApiClient throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingTimeItem;
import com.jalvonex.supercarstore.model.BookingTimeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 预约时间
 *
 */
public class BookingTimeTask extends BaseApiTask < ArrayList< BookingTimeItem >> {

	private Activity activity;
	/**
	 * Passed to ApiClient.post unchanged, including null if setRequest was never called.
	 */
	private BookingTimeRequest request;

	public void setRequest(BookingTimeRequest request) {
		this.request = request;
	}

	public BookingTimeTask(Activity activity , TaskListener <ResponseResult< ArrayList< BookingTimeItem >>> listener) {
		super(activity , listener);
		this.activity = activity;
	}

	@Override
	public void setListener(TaskListener < ResponseResult < ArrayList < BookingTimeItem >>> listener) {
		super.setListener(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected ResponseResult < ArrayList < BookingTimeItem >> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult < ArrayList < BookingTimeItem >> result = null;
		try {
			// The TypeToken carries the nested generic type, so items decode as BookingTimeItem.
			Type type = new TypeToken< ResponseResult < ArrayList < BookingTimeItem >>>() {
			}.getType();
			result = ApiClient.post(activity , "/booking/queryBookingTime" , request , type);
		} catch (Exception e) {
			// Failures are only printed, so a null return is the only sign of them.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult < ArrayList < BookingTimeItem >> result) {
		super.onPostExecute(result);
	}

}
