/*
 * Queries the server path "/booking/isAlarm" and returns the parsed list of BookingAlarm entries.
 * A caller builds the task with an Activity and a listener, stores the request with
 * setBookingIsAlarmRequest, and then runs the task. doInBackground posts the stored request
 * through ApiClient, and onPostExecute forwards the ResponseResult to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingAlarm;
import com.jalvonex.supercarstore.model.BookingIsAlarmRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

public class BookingAlarmTask extends BaseApiTask<List<BookingAlarm>> {

	/**
	 * This is the request body that doInBackground sends. It stays null unless the setter runs
	 * before the task starts.
	 */
	private BookingIsAlarmRequest bookingIsAlarmRequest;
	private Activity activity;

	public BookingAlarmTask(Activity activity, TaskListener<ResponseResult<List<BookingAlarm>>> listener){
		super(activity,listener);
		// Kept in its own field because ApiClient.post takes the Activity as its first argument.
		this.activity = activity;
	}

	public void setBookingIsAlarmRequest(BookingIsAlarmRequest bookingIsAlarmRequest) {
		this.bookingIsAlarmRequest = bookingIsAlarmRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<BookingAlarm>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<BookingAlarm>> doInBackground(String... params) {
		super.doInBackground(params);
		
		ResponseResult<List<BookingAlarm>> result = null;
		try{
			// The anonymous TypeToken subclass keeps the full generic type, so Gson builds
			// BookingAlarm objects inside the list instead of raw maps.
			Type type = new TypeToken<ResponseResult<List<BookingAlarm>>>(){}.getType();
			String url = "/booking/isAlarm";
			result = ApiClient.post(activity, url, bookingIsAlarmRequest, type);
		}catch(Exception e){
			// Any failure while posting or parsing is only printed, so the method returns null
			// instead of throwing.
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<List<BookingAlarm>> result) {
		// Adds nothing here; BaseApiTask receives the result, which may be null.
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
