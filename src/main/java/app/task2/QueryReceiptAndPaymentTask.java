/*
 * Posts to "/allocate/queryReceiptAndPaymentDetail" and returns a ResponseResult wrapping a
 * ReceiptAndPaymentRecordDetail. The same model class is both the request body, stored through
 * setRequest, and the response data type, so one class describes what is sent and what comes back.
 * The other overrides defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ReceiptAndPaymentRecordDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class QueryReceiptAndPaymentTask extends BaseApiTask<ReceiptAndPaymentRecordDetail> {
    private Activity activity;
    /**
     * Holds the caller's object by reference, so any change the caller makes to it before
     * doInBackground runs is part of what gets posted.
     */
    private ReceiptAndPaymentRecordDetail request;

    public QueryReceiptAndPaymentTask(Activity activity, TaskListener<ResponseResult<ReceiptAndPaymentRecordDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ReceiptAndPaymentRecordDetail request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ReceiptAndPaymentRecordDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ReceiptAndPaymentRecordDetail> doInBackground(String... params) {
        super.doInBackground(params);
        // Remains null if the post throws, and the raw type is returned through an unchecked
        // conversion.
        ResponseResult result = null;
        try {
            Type type = new TypeToken<ResponseResult<ReceiptAndPaymentRecordDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/allocate/queryReceiptAndPaymentDetail", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ReceiptAndPaymentRecordDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
