/*
 * Sends a bill cancellation to the server and reports only the outcome, since the response payload
 * type is Void. setRequest must supply the BillRequest before the task runs. doInBackground posts
 * it and does not read its url arguments. The other overrides delegate straight to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 取消订单
 */
public class BillCancelTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Body of the cancel call, sent exactly as given.
     */
    private BillRequest request;

    public BillCancelTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
        super(context, listener);
        this.activity = context;
    }

    public void setRequest(BillRequest request) {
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
    protected ResponseResult<Void> doInBackground(String... url) {
        super.doInBackground(url);
        ResponseResult<Void> result = null;
        try {
            // With Void as the payload type, the ResponseResult wrapper is all the caller gets
            // back.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity,"/bill/cancelV7_11_0", request, type);
        } catch (Exception e) {
            // A failed call leaves result null rather than propagating the exception.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
