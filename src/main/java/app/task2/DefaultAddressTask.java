/*
 * Asks the server for a default delivery address and returns it as a DeliveryAddressDetail inside
 * a ResponseResult. setRequest supplies the request before execution. doInBackground posts it to
 * /receiverAddress/defaultReceiverAddress and returns the decoded reply, or null on an exception.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.DefaultDeliveryAddressRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 选择默认地址
 */
public class DefaultAddressTask extends BaseApiTask<DeliveryAddressDetail> {

	private Activity activity;
	private DefaultDeliveryAddressRequest request;

	public void setRequest(DefaultDeliveryAddressRequest request) {
		this.request = request;
	}

	public DefaultAddressTask(Activity activity, TaskListener<ResponseResult<DeliveryAddressDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	public void setListener(TaskListener< ResponseResult< DeliveryAddressDetail > > listener) {
		super.setListener(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ResponseResult< DeliveryAddressDetail > doInBackground(String... params) {
		ResponseResult< DeliveryAddressDetail > result = null;
		try {
			Type type = new TypeToken< ResponseResult< DeliveryAddressDetail >>() {}.getType();
			result = ApiClient.post(activity, "/receiverAddress/defaultReceiverAddress", request, type);
		} catch (Exception e) {
			// The exception is printed and dropped, so the result stays null.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult< DeliveryAddressDetail > result) {
		super.onPostExecute(result);
	}

}
