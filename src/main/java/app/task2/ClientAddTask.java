/*
 * Adds a client. The ClientEditRequest stored by setRequest is posted to "/client/addV9_1_0"
 * through ApiClient with the caller's Activity. The reply is parsed as ResponseResult<Client>. The
 * listener is passed to BaseApiTask, and onPreExecute and onPostExecute only delegate to it.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientEditRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 添加客户
 */
public class ClientAddTask extends BaseApiTask<Client> {
	private Activity activity;
	/**
	 * This holds the client data to send. It is null unless setRequest is called first.
	 */
	private ClientEditRequest request;

	public ClientAddTask(Activity activity,
			TaskListener<ResponseResult<Client>> taskListener) {
		super(activity, taskListener);
		this.activity = activity;
	}

	/**
	 * The request must be set before the task runs, because doInBackground reads the field
	 * directly.
	 */
	public void setRequest(ClientEditRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<Client>> taskListener) {
		super.setListener(taskListener);
	}

	@Override
	protected ResponseResult<Client> doInBackground(String... strings) {
		// The string arguments are ignored, and nothing is passed to super here.
		ResponseResult<Client> responseResult = null;
		try {
			// The TypeToken keeps the Client type argument so that Gson can deserialize the
			// wrapped result.
			Type tType = new TypeToken<ResponseResult<Client>>() {
			}.getType();

			responseResult = ApiClient.post(
					activity, "/client/addV9_1_0", request, tType);

		} catch (Exception e) {
			// Exceptions are only printed, so the return value is null.
			e.printStackTrace();
		}

		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<Client> responseResult) {
		super.onPostExecute(responseResult);
	}
}
