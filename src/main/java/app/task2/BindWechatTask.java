/*
 * Posts a client WeChat-binding request and returns a CodeUrlResult, wrapped in ResponseResult, to
 * the listener through the base task. The caller builds the request and hands it over with
 * setRequest before starting the task, and doInBackground then sends it with ApiClient.post. Any
 * exception during the call is printed and becomes a null result, which still reaches
 * onPostExecute.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BindClientWechatRequest;
import com.jalvonex.supercarstore.model.CodeUrlResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class BindWechatTask extends BaseApiTask<CodeUrlResult> {

    /**
     * Set only by setRequest and sent unchanged; if setRequest was never called, null is passed to
     * ApiClient.post.
     */
    private BindClientWechatRequest request;

    private Activity activity;

    public BindWechatTask(Activity activity,
                          TaskListener<ResponseResult<CodeUrlResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Call before the task starts, since doInBackground reads this field when it runs.
     */
    public void setRequest(BindClientWechatRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CodeUrlResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CodeUrlResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CodeUrlResult> entityResponseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<CodeUrlResult>>() {
            }.getType();
            // Every Exception is caught here, so a network or parse failure does not propagate; it
            // is printed and the method returns null.
            entityResponseResult = ApiClient.post(activity, "/client/bindClientWechat", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entityResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CodeUrlResult> entityResponseResult) {
        super.onPostExecute(entityResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
