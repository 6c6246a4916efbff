/*
 * Requests a page of shipping addresses from "/receiverAddress/listReceiverAddress" by sending a
 * BasePagingRequest. The reply is parsed into a BasePagingResult of DeliveryAddressDetail. The
 * caller sets the paging request and then executes. The request field is the only paging input, so
 * the page fetched is whatever that field holds when doInBackground runs. onPostExecute forwards
 * the ResponseResult to the superclass.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BasePagingRequest;
import com.jalvonex.supercarstore.model.BasePagingResult;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 收货地址列表
 * 
 */
public class ListReceiverAddressTask extends
		BaseApiTask<BasePagingResult<DeliveryAddressDetail>> {

	private Activity activity;
	/**
	 * Carries the paging parameters. It is left null if setRequest is not called before execute.
	 */
	private BasePagingRequest request;

	public ListReceiverAddressTask(
			Activity activity,
			TaskListener<ResponseResult<BasePagingResult<DeliveryAddressDetail>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(BasePagingRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<BasePagingResult<DeliveryAddressDetail>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<BasePagingResult<DeliveryAddressDetail>> doInBackground(
			String... params) {
		super.doInBackground(params);
		ResponseResult<BasePagingResult<DeliveryAddressDetail>> result = null;
		String url = "/receiverAddress/listReceiverAddress";
		try {
			// This doubly nested generic type, ResponseResult of BasePagingResult of
			// DeliveryAddressDetail, reaches Gson only through a captured type token like this
			// one.
			Type receiveType = new TypeToken<ResponseResult<BasePagingResult<DeliveryAddressDetail>>>() {
			}.getType();

			result = ApiClient.post(activity, url,
					request, receiveType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(
			ResponseResult<BasePagingResult<DeliveryAddressDetail>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
