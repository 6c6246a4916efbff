/*
 * Marks a bill as back in progress. The bill id and remark come from the task's string params, are
 * packed into a BillRequest in the background step, and are posted to the bill endpoint. The reply
 * is decoded as a ResponseResult with no payload.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/***
 * 单据退回进行中状态
 */
public class BillBackToIngTask extends
        BaseApiTask<Void> {
    /**
     * Kept so the network call receives the same Activity that was given to the base constructor.
     */
    private Activity activity;

    public BillBackToIngTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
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
        // The string params must hold at least two entries, bill id first and remark second. Fewer
        // entries throw ArrayIndexOutOfBoundsException here, before the try block, so this method
        // does not catch it.
        BillRequest request = new BillRequest();
        request.billId = params[0];
        request.remark = params[1];
        ResponseResult<Void> response = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // If the post or the decoding throws, the exception is printed and response stays
            // null, so null is returned.
            response = ApiClient.post(activity, "/bill/back2IngV7_11_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
