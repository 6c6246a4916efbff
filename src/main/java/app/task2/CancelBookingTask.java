/*
 * Cancels a booking: doInBackground posts the BookingRequest set through setRequest to the cancel
 * endpoint and returns the parsed ResponseResult<Void>. The request has to be set before
 * execution, and the lifecycle overrides only delegate to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 取消预约
 *
 */
public class CancelBookingTask extends BaseApiTask<Void> {
	/**
	 * Stored for use as the context argument of ApiClient.post.
	 */
	private Activity activity;
	// request param
	private BookingRequest request;

	public CancelBookingTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(BookingRequest request) {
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
			Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
			// The request object is sent as the body exactly as it was set; no fields are checked
			// here.
			res = ApiClient.post(activity, "/booking/cancel", request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the post threw, because the catch above only logs the exception.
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
