/*
 * Posts a QueryCarRequest to "/car/listCarModelDetailByVIN" and returns a CarModelDetailListResult
 * wrapped in a ResponseResult. The request comes from setRequest and must be set before the task
 * runs. The activity stored at construction is the context handed to ApiClient.post.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class CarModelDetailTask extends BaseApiTask<CarModelDetailListResult> {
	private Activity activity;
	private QueryCarRequest request;

	public CarModelDetailTask(Activity activity,
			TaskListener<ResponseResult<CarModelDetailListResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(QueryCarRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CarModelDetailListResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CarModelDetailListResult> doInBackground(String... params) {
		// Starts null and is returned as null if ApiClient.post throws, so whatever consumes the
		// result must allow for null.
		ResponseResult<CarModelDetailListResult> result = null;
		try {
			// The anonymous TypeToken subclass keeps ResponseResult<CarModelDetailListResult>
			// intact at runtime so Gson can deserialize the nested type.
			Type type = new TypeToken<ResponseResult<CarModelDetailListResult>>() {
			}.getType();
			result = ApiClient.post(activity, "/car/listCarModelDetailByVIN", request, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
        // Hands the result, null included, to the base class unchanged.
        super.onPostExecute(result);
	}
}
