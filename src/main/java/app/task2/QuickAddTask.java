/*
 * Quickly adds goods. The QuickAddRequest stored by the setter is posted to the quick-add
 * endpoint, and the reply is parsed as ResponseResult<QuickAddResult>. That result, or null if the
 * call throws, reaches onPostExecute.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.QuickAddRequest;
import com.jalvonex.supercarstore.model.QuickAddResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 快速新增商品
 */
public class QuickAddTask extends BaseApiTask<QuickAddResult> {
	private Activity activity;
	private QuickAddRequest quickAddRequest;

	public QuickAddTask(Activity activity, TaskListener<ResponseResult<QuickAddResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	/**
	 * Set this before the task executes; doInBackground reads the field only when it runs.
	 */
	public void setQuickAddRequest(QuickAddRequest quickAddRequest) {
		this.quickAddRequest = quickAddRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<QuickAddResult>> listener) {
		super.setListener(listener);
	}

	/**
	 * Posts directly, without calling super.doInBackground first.
	 */
	@Override
	protected ResponseResult<QuickAddResult> doInBackground(String... params) {
		ResponseResult<QuickAddResult> result = null;
		try {
			// Captures the generic ResponseResult<QuickAddResult> type, which a class literal
			// would erase.
			Type contentType = new TypeToken<ResponseResult<QuickAddResult>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/item/addQuickAddV8_2_0", quickAddRequest, contentType);
		} catch (Exception e) {
            // Exceptions are printed and swallowed, so null is returned.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<QuickAddResult> result) {
		super.onPostExecute(result);
	}
}
