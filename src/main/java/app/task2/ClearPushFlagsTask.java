/*
 * Sends a ClearPushFlagsRequest to /user/clearPushFlags when only the outcome matters. The type
 * argument is Void, so no data payload type is expected. The request comes from setRequest, which
 * is called before the task runs. The parsed result goes to onPostExecute, which defers to
 * BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ClearPushFlagsRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 清空推送标志
 */
public class ClearPushFlagsTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Null until setRequest is called, and then posted as null.
     */
    private ClearPushFlagsRequest request;

    public ClearPushFlagsTask(final Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ClearPushFlagsRequest request) {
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
        super.doInBackground(params);
        ResponseResult<Void> responseResult = null;
        try {
            // Even with Void, the TypeToken is needed so that the declared ResponseResult<Void>
            // shape reaches ApiClient.post.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/user/clearPushFlags", request, type);
        } catch (Exception ex) {
            // A failed call is printed and turned into a null result.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
