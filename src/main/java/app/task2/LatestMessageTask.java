/*
 * Fetches the newest system messages from the server as a list. The task takes no request object:
 * doInBackground posts with a null body and parses the reply into a ResponseResult holding a List
 * of SystemMessage. onPostExecute then hands that result to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SystemMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询最新消息
 */
public class LatestMessageTask extends BaseApiTask<List<SystemMessage>> {
    /**
     * Used only as the first argument to ApiClient.post.
     */
    private Activity activity;

    public LatestMessageTask(Activity activity, TaskListener<ResponseResult<List<SystemMessage>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<SystemMessage>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<SystemMessage>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<SystemMessage>> result = null;
        try {
            // The nested generic List<SystemMessage> survives erasure only through this TypeToken,
            // so Gson can build SystemMessage elements.
            Type type = new TypeToken<ResponseResult<List<SystemMessage>>>() {
            }.getType();
            // The query sends no request object, so the body argument is null.
            result = ApiClient.post(activity, "/message/queryLatest", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<SystemMessage>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
