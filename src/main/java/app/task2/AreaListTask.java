/*
 * Fetches the area list from the server on a background thread and passes the decoded result to
 * the base task. No request setup is needed. doInBackground posts with no body, decodes the reply
 * as a ResponseResult holding a List of AreaDetail, and returns null if the call throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AreaDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class AreaListTask extends BaseApiTask < List < AreaDetail >> {
	private Activity activity;

	public AreaListTask(Activity activity , TaskListener < ResponseResult < List < AreaDetail >>> listener) {
		super(activity , listener);
		this.activity = activity;
	}

	@Override
	public void setListener(TaskListener < ResponseResult < List < AreaDetail >>> listener) {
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
	protected ResponseResult < List < AreaDetail >> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult < List < AreaDetail >> result = null;
		try {
			// The anonymous TypeToken subclass keeps the full generic type at runtime, which Gson
			// needs to build each list element as an AreaDetail.
			Type type = new TypeToken< ResponseResult < List < AreaDetail >>>() {
			}.getType();
			result = ApiClient.post(activity , "/area/getArea" , null , type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult < List < AreaDetail >> result) {
		super.onPostExecute(result);
	}

}
