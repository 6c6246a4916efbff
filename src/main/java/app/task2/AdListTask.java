/*
 * Loads a list of ads. An AdRequest set through setAdRequest is posted to the ad list endpoint,
 * and the reply is typed as a ResponseResult wrapping an ArrayList of AdDetail. doInBackground
 * returns that reply for onPostExecute and the listener.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AdDetail;
import com.jalvonex.supercarstore.model.AdRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AdListTask extends BaseApiTask<ArrayList<AdDetail>> {
	private Activity activity;
	private AdRequest adRequest;

	public AdListTask(Activity activity, TaskListener<ResponseResult<ArrayList<AdDetail>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	/**
	 * Call this before the task runs; doInBackground sends whatever this field holds at that
	 * moment, null included.
	 */
	public void setAdRequest(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ArrayList<AdDetail>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<ArrayList<AdDetail>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<ArrayList<AdDetail>> result = null;
		try {
			// The TypeToken carries the nested ArrayList<AdDetail> inside ResponseResult, which
			// erasure would otherwise drop from the type passed to ApiClient.post.
			Type contentType = new TypeToken<ResponseResult<ArrayList<AdDetail>>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/adService/list", adRequest, contentType);
		} catch (Exception e) {
            // On failure the trace is printed and null is returned in place of a result.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<ArrayList<AdDetail>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
