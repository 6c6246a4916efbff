/*
 * Loads client analysis data from the server for the criteria in a ClientAnalysisRequest. The
 * request is supplied through setRequest before the task runs. doInBackground then posts it to
 * /client/analysis, has ApiClient decode the reply into a ResponseResult of ClientAnalysis, and
 * returns it; the return is null if any exception occurs.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ClientAnalysis;
import com.jalvonex.supercarstore.model.ClientAnalysisRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ClientAnalysisTask extends BaseApiTask < ClientAnalysis > {
	private Activity activity;
	/**
	 * Sent as the request body to the server and read only in doInBackground.
	 */
	private ClientAnalysisRequest request;

	public void setRequest(ClientAnalysisRequest request) {
		this.request = request;
	}

	public ClientAnalysisTask(Activity activity ,
			TaskListener< ResponseResult< ClientAnalysis > > listener) {
		super(activity , listener);
		this.activity = activity;
	}

	@Override
	public void setListener(TaskListener < ResponseResult < ClientAnalysis >> listener) {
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
	protected ResponseResult< ClientAnalysis > doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult< ClientAnalysis > result = null;
		try {
			// Captures ResponseResult<ClientAnalysis> at runtime so the payload can be decoded as
			// ClientAnalysis.
			Type type = new TypeToken< ResponseResult< ClientAnalysis >>() {
			}.getType();
			result = ApiClient.post(activity , "/client/analysis" , request , type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult< ClientAnalysis > result) {
		super.onPostExecute(result);
	}

}
