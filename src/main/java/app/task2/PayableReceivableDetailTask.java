/*
 * Fetches payable and receivable detail rows by posting a ListPayableAndReceivableDetailRequest to
 * /allocate/listPayableAndReceivableDetail. The result arrives as ResponseResult wrapping
 * CommonRowsResult<PayableAndReceivableDetail> and flows through onPostExecute to BaseApiTask. The
 * request must be set before the task runs, and the string params only reach the base class's
 * doInBackground. Errors do not propagate: they are printed and produce a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListPayableAndReceivableDetailRequest;
import com.jalvonex.supercarstore.model.PayableAndReceivableDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class PayableReceivableDetailTask extends BaseApiTask<CommonRowsResult<PayableAndReceivableDetail>> {
    private Activity activity;
    /**
     * Null until setRequest is called.
     */
    private ListPayableAndReceivableDetailRequest request;

    public PayableReceivableDetailTask(final Activity activity, TaskListener<ResponseResult<CommonRowsResult<PayableAndReceivableDetail>>> listener) {
        super(activity, listener);
        // Kept locally because ApiClient.post takes the Activity as its first argument; the base
        // class also receives it.
        this.activity = activity;
    }
    public void setRequest(ListPayableAndReceivableDetailRequest request)
    {
        this.request=request;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<PayableAndReceivableDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<PayableAndReceivableDetail>> doInBackground(String... params) {
        // The base-class background step runs first, then the network call.
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<PayableAndReceivableDetail>> responseResult = null;
        try {
            // The anonymous subclass keeps the nested CommonRowsResult<PayableAndReceivableDetail>
            // through erasure.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<PayableAndReceivableDetail>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/allocate/listPayableAndReceivableDetail", request, type);
        } catch (Exception ex) {
            // Caught and printed, so the caller gets null.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<PayableAndReceivableDetail>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
