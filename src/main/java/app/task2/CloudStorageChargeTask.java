/*
 * Submits a cloud-storage top-up by posting a PayVoucherRequest to /cloudStorage/charge. The reply
 * is decoded into a PayVoucherResult. The request has to be supplied with setRequest before the
 * task runs, because doInBackground reads the field directly. Errors while posting or decoding are
 * printed and leave a null result, which the base class then receives in onPostExecute.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PayVoucherRequest;
import com.jalvonex.supercarstore.model.PayVoucherResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 云库充值
 */
public class CloudStorageChargeTask extends BaseApiTask<PayVoucherResult> {

    /**
     * Null until setRequest is called. In that state null is posted as the body.
     */
    private PayVoucherRequest request;
    private Activity activity;

    public CloudStorageChargeTask(Activity activity, TaskListener<ResponseResult<PayVoucherResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(PayVoucherRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PayVoucherResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PayVoucherResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<PayVoucherResult> responseResult = null;
        try {
            // The anonymous subclass preserves ResponseResult<PayVoucherResult> so the payload
            // keeps its concrete type after decoding.
            Type type = new TypeToken<ResponseResult<PayVoucherResult>>() {
            }.getType();
            String url = "/cloudStorage/charge";
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is the decoded wrapper, or null if the call threw.
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<PayVoucherResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
