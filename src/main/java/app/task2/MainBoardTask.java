/*
 * Posts a BillMainBoardRequest to "/bill/mainBoard" and returns the reply parsed as
 * ResponseResult<BillDetailResult>. setRequest supplies the body before the task runs. The
 * lifecycle overrides add nothing beyond their superclass calls.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 账单主面板接口
 */
public class MainBoardTask extends BaseApiTask<BillDetailResult> {

	/**
	 * Body of the post. If setRequest is not called first, null is sent.
	 */
	private BillMainBoardRequest request;
	
	private Activity activity;

	public MainBoardTask(Activity context, TaskListener<ResponseResult<BillDetailResult>> listener) {
		super(context, listener);
		activity = context;
	}

	public void setRequest(BillMainBoardRequest request) {
		this.request = request;
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<BillDetailResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<BillDetailResult> doInBackground(String... params) {
		super.doInBackground(params);
		// Returned as null when the type construction or the post throws.
		ResponseResult<BillDetailResult> responseData=null;
		// The TypeToken passes BillDetailResult to ApiClient.post as the envelope's type argument.
		try {
			// 账单类型
			Type sType = new TypeToken<ResponseResult<BillDetailResult>>() {}.getType();
			responseData = ApiClient.post(activity, "/bill/mainBoard", request, sType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	@Override
	protected void onPostExecute(ResponseResult<BillDetailResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
