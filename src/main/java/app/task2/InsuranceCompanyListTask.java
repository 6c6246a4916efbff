/*
 * Posts a null body to "/car/listInsuranceCompanies" and returns the reply as a ResponseResult
 * holding a List of State. The call takes nothing from the execute arguments and keeps no request
 * field. The task therefore needs only the activity and listener given to its constructor.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class InsuranceCompanyListTask extends BaseApiTask<List<State>> {
	private Activity activity;

    public InsuranceCompanyListTask(Activity activity, TaskListener<ResponseResult<List<State>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
    public void setListener(TaskListener<ResponseResult<List<State>>> listener) {
		super.setListener(listener);
	}

	@Override
    protected ResponseResult<List<State>> doInBackground(String... params) {
		super.doInBackground(params);
        ResponseResult<List<State>> result = null;
		try {
			Type type = new TypeToken<ResponseResult<List<State>>>() {
			}.getType();
            // The body is null, so every run sends the same request regardless of caller input.
            result = ApiClient.post(activity, "/car/listInsuranceCompanies", null, type);
		} catch (Exception e) {
			// On an exception only the trace is printed, and the task completes with a null
			// result.
			e.printStackTrace();
		}
		return result;
	}

	@Override
    protected void onPostExecute(ResponseResult<List<State>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
