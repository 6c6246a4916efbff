/*
 * Asks the server to delete goods. The GoodsServiceRequest stored through the setter is posted to
 * the goods delete endpoint. The reply is parsed into ResponseResult<Void>, so only the wrapper,
 * with no payload, comes back to onPostExecute and the listener.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class DeleteGoodsTask extends BaseApiTask<Void> {
	private Activity activity;
	private GoodsServiceRequest goodsServiceRequest;

	public DeleteGoodsTask(Activity activity,
						   TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	/**
	 * Set this before the task executes; doInBackground posts the value the field has when it
	 * runs.
	 */
	public void setGoodsServiceRequest(GoodsServiceRequest goodsServiceRequest) {
		this.goodsServiceRequest = goodsServiceRequest;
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
		ResponseResult<Void> result = null;
		try {
			// The anonymous subclass captures ResponseResult<Void> as a full generic Type for
			// ApiClient.post.
			Type contentType = new TypeToken<ResponseResult<Void>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/goods/delete", goodsServiceRequest, contentType);
		} catch (Exception e) {
            // On any exception the trace is printed and null is returned.
            e.printStackTrace();
		}
		return result;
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
