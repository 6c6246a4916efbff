/*
 * Deletes a delivery address by posting a DelectDeliveryAddressRequest to the receiver-address
 * delete endpoint. The reply is parsed as a ResponseResult with no typed payload. The request
 * comes from setRequest and is read when doInBackground runs. This doInBackground does not call
 * super.doInBackground before posting.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.DelectDeliveryAddressRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class DeliveryAddressDeleteTask extends BaseApiTask<Void> {
	/**
	 * Must be set through setRequest before the task runs. A null field is posted as is.
	 */
	private DelectDeliveryAddressRequest request;
	private Activity activity;
	
	public DeliveryAddressDeleteTask(Activity activity,TaskListener<ResponseResult<Void>> listener) {
		super(activity,listener);
		this.activity = activity;
	}
	
	public void setRequest(DelectDeliveryAddressRequest request){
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
		ResponseResult<Void> result = null;
		try {
			TypeToken<ResponseResult<Void>> tt = new TypeToken<ResponseResult<Void>>() {};
			Type type = tt.getType();
			result = ApiClient.post(activity,"/receiverAddress/deletedReceiverAddress",request,type);
		} catch (Exception e) {
           e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> result) {
		super.onPostExecute(result);
	}
}
