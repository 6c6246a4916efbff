/*
 * Saves a service bill on the server in the background, either creating it or updating it, and
 * returns the server's ServiceBillDetail. The caller sets the bill with setRequest before running
 * the task. doInBackground chooses the endpoint, posts the bill as the request body, and returns
 * the decoded reply, or null on any exception.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/*
 * 封装service form 的数据提交给后台
 */
public class ServiceBillSaveTask extends BaseApiTask< ServiceBillDetail > {
	private Activity activity;
	/**
	 * The same ServiceBillDetail type is used for the request body and for the reply payload.
	 */
	private ServiceBillDetail request;

	public void setRequest(ServiceBillDetail request) {
		this.request = request;
	}

	public ServiceBillSaveTask(Activity activity , TaskListener<ResponseResult<ServiceBillDetail>> listener) {
		super(activity , listener);
		this.activity = activity;
	}

	@Override
	public void setListener(TaskListener<ResponseResult<ServiceBillDetail>> listener) {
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
	protected ResponseResult< ServiceBillDetail > doInBackground(String... params) {
		super.doInBackground(params);
		
		
		String subUrl ;
		// The bill counts as new only when serviceId and serviceItemId are both empty. Either id
		// alone routes to /service/edit, so a bill with just a serviceItemId is edited, not added.
		if (TextUtils.isEmpty(request.serviceId) && TextUtils.isEmpty(request.serviceItemId))
			subUrl = "/service/add";
		else
			subUrl = "/service/edit";
		
		ResponseResult< ServiceBillDetail > result = null;
		try {
			Type type = new TypeToken< ResponseResult< ServiceBillDetail >>() {}.getType();
			result = ApiClient.post(activity , subUrl , request , type);
		} catch (Exception e) {
			// The exception is swallowed after printing, so the caller receives a null result.
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult< ServiceBillDetail > result) {
		super.onPostExecute(result);
	}

}
