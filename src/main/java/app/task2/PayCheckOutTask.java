/*
 * Runs a bill check-out request on a background thread: it posts a PayTypeRequest and parses the
 * reply into a ResponseResult<PayCheckOutResult>. The listener is supplied at construction and the
 * request through setPayTypeRequest, which must come before execution. A failed post is caught and
 * yields null instead of an exception.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PayCheckOutResult;
import com.jalvonex.supercarstore.model.PayTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class PayCheckOutTask extends BaseApiTask<PayCheckOutResult> {

    /**
     * Body of the check-out post; it stays null if the setter is never called.
     */
    private PayTypeRequest payTypeRequest;

    private Activity activity;


    public PayCheckOutTask(Activity context, TaskListener<ResponseResult<PayCheckOutResult>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public  void  setPayTypeRequest(PayTypeRequest payTypeRequest){
        this.payTypeRequest = payTypeRequest;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PayCheckOutResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PayCheckOutResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<PayCheckOutResult> response = null;

        try {
            // Without the TypeToken, the generic argument would be erased and the data field could
            // not be built as PayCheckOutResult.
            Type responseType = new TypeToken<ResponseResult<PayCheckOutResult>>() {
            }.getType();
            response = ApiClient.post(activity, "/bill/checkV6_3_0", payTypeRequest, responseType);
        } catch (Exception e) {
            // On failure, only the stack trace is printed and response stays null.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<PayCheckOutResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
