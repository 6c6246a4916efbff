/*
 * Fetches the main board statistics by posting a StatisticRequest to the statistic endpoint and
 * returns the parsed StatisticMainBoardResult wrapper. Call setRequest before running the task,
 * because doInBackground takes its input from that field and not from params.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.StatisticMainBoardResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class MainBoardStatisticTask extends BaseApiTask<StatisticMainBoardResult> {
	/**
	 * Holds the filter sent to the server; it is posted unchanged, including null if it was never
	 * set.
	 */
	private StatisticRequest request;
	private Activity activity;

	public MainBoardStatisticTask(Activity activity, TaskListener<ResponseResult<StatisticMainBoardResult>> listener) {
		super(activity, listener);
		this.activity=activity;
	}

	public void setRequest(StatisticRequest request){
		this.request=request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<StatisticMainBoardResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<StatisticMainBoardResult> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<StatisticMainBoardResult> responseResult = null;
		try {
			// The anonymous subclass is what lets TypeToken see the type argument
			// StatisticMainBoardResult at runtime.
			Type type = new TypeToken<ResponseResult<StatisticMainBoardResult>>(){}.getType();
			responseResult = ApiClient.post(activity, "/statistic/mainBoard", request, type);
		} catch (Exception e) {
			// Exceptions are printed and swallowed, and the returned result is then null.
			e.printStackTrace();
		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<StatisticMainBoardResult> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
