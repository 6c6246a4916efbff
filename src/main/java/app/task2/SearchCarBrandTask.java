/*
 * Searches car brands for vehicle-type selection: doInBackground posts the CarBrandRequest from
 * setRequest and parses the reply as a ResponseResult holding a list of SelectCarTypeResult. Set
 * the request before running; the other overrides only delegate to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarBrandRequest;
import com.jalvonex.supercarstore.model.SelectCarTypeResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 选择车型
 *
 */
public class SearchCarBrandTask extends BaseApiTask<List<SelectCarTypeResult>> {
	private Activity activity;
	/**
	 * Sent as the post body; it stays null until setRequest is called.
	 */
	private CarBrandRequest request;

	public SearchCarBrandTask(Activity activity, TaskListener<ResponseResult<List<SelectCarTypeResult>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(CarBrandRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<SelectCarTypeResult>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<SelectCarTypeResult>> doInBackground(String... params) {
		// The superclass's background work runs before the brand query is posted.
		super.doInBackground(params);

		ResponseResult<List<SelectCarTypeResult>> res = null;
		try {
			// The TypeToken captures List<SelectCarTypeResult>, so the element type is not lost to
			// erasure.
			Type type = new TypeToken<ResponseResult<List<SelectCarTypeResult>>>() {}.getType();
			res = ApiClient.post(activity, "/car/queryBrandV7_4_0", request, type);
		} catch (Exception e) {
			// The exception is printed and swallowed, and the method returns null.
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<SelectCarTypeResult>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
