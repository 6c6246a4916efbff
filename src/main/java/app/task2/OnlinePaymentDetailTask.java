/*
 * Posts the MallOrderDetailRequest set through setRequest to /onlinePaymentBill/detail and parses
 * the reply as ResponseResult<OrderDetail>. doInBackground goes straight to the post without
 * calling the superclass doInBackground. Exceptions are printed, and the task returns null in
 * place of a response. There is no onProgressUpdate override, so that callback is whatever
 * BaseApiTask provides.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.OrderDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.MallOrderDetailRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class OnlinePaymentDetailTask extends BaseApiTask<OrderDetail> {
    private MallOrderDetailRequest request;
    private Activity activity;

    public OnlinePaymentDetailTask(Activity activity, TaskListener<ResponseResult<OrderDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Call this before the task runs. doInBackground posts the field as it stands at that point,
     * null if never set.
     */
    public void setRequest(MallOrderDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<OrderDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<OrderDetail> doInBackground(String... params) {
        ResponseResult<OrderDetail> result = null;
        try {
            // TypeToken keeps OrderDetail as the generic argument so the payload is parsed into
            // it.
            Type responseType = new TypeToken<ResponseResult<OrderDetail>>() {}.getType();
            result = ApiClient.post(activity, "/onlinePaymentBill/detail", request, responseType);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<OrderDetail> result) {
        super.onPostExecute(result);
    }
}
