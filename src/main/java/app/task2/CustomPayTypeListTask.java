/*
 * Fetches the list of custom pay types. The CustomPayTypeListRequest stored by setRequest is
 * posted to "/customPayType/list" through ApiClient with the caller's Activity. The reply is
 * parsed into ResponseResult<PayTypeResult>. Each of the other overrides only calls the
 * BaseApiTask version, and BaseApiTask keeps the listener.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CustomPayTypeListRequest;
import com.jalvonex.supercarstore.model.PayTypeResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 自定义支付方式列表
 */
public class CustomPayTypeListTask extends BaseApiTask<PayTypeResult> {
    private Activity activity;
    /**
     * This holds the filter sent as the request body. It stays null until setRequest runs.
     */
    private CustomPayTypeListRequest request;

    public CustomPayTypeListTask(Activity activity, TaskListener<ResponseResult<PayTypeResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;
    }

    /**
     * Call this before the task runs. The reference is stored as given and read later in
     * doInBackground.
     */
    public void setRequest(CustomPayTypeListRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public void setListener(TaskListener<ResponseResult<PayTypeResult>> taskListener) {
        super.setListener(taskListener);
    }

    @Override
    protected ResponseResult<PayTypeResult> doInBackground(String... strings) {
        // Only the base class sees these strings. The post uses the request field instead.
        super.doInBackground(strings);
        ResponseResult<PayTypeResult> responseResult = null;
        try {
            // Capturing the type through a TypeToken lets Gson fill ResponseResult with a
            // PayTypeResult rather than with generic maps.
            Type tType = new TypeToken<ResponseResult<PayTypeResult>>() {
            }.getType();

            responseResult = ApiClient.post(activity, "/customPayType/list", request, tType);

        } catch (Exception e) {

            // On any exception the stack trace is printed and responseResult stays null.
            e.printStackTrace();
        }

        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<PayTypeResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
