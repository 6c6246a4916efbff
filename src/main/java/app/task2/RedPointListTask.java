/*
 * Posts a null body to a caller-chosen path and returns a List of RedPointCombineItem in a
 * ResponseResult. The path comes from setUrl, which must be called before the task runs. This lets
 * one task serve any endpoint that answers with this list type.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RedPointCombineItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取红点列表
 */
public class RedPointListTask extends BaseApiTask<List<RedPointCombineItem>> {
	/**
	 * Has no default value; doInBackground passes it straight to ApiClient.post.
	 */
	private String url;
	private Activity activity;

	public RedPointListTask(Activity activity, TaskListener<ResponseResult<List<RedPointCombineItem>>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<List<RedPointCombineItem>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<List<RedPointCombineItem>> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<List<RedPointCombineItem>> result = null;
		try {
			// The TypeToken preserves List<RedPointCombineItem> through erasure, so Gson can
			// create typed list elements.
			Type type = new TypeToken<ResponseResult<List<RedPointCombineItem>>>() {
			}.getType();
			result = ApiClient.post(activity, url, null, type);
		} catch (Exception e) {
			// On an exception, result stays null.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<List<RedPointCombineItem>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
