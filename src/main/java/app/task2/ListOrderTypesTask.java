/*
 * Fetches order types from "/onlinePaymentBill/listOnlinePaymentBillType" and returns them as a
 * ResponseResult wrapping a List of OrderType. No request object is involved, so the task is ready
 * to run as soon as it is constructed. Apart from doInBackground, the overrides defer to
 * BaseApiTask unchanged.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.OrderType;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class ListOrderTypesTask extends BaseApiTask<List<OrderType>> {
    private Activity activity;

    public ListOrderTypesTask(Activity activity, TaskListener<ResponseResult<List<OrderType>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<OrderType>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<OrderType>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            Type type = new TypeToken<ResponseResult<List<OrderType>>>() {
            }.getType();
            // The body argument is the null literal, so this endpoint is called without
            // parameters; a failure inside the call is printed and becomes a null return.
            result = ApiClient.post(activity, "/onlinePaymentBill/listOnlinePaymentBillType", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<OrderType>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
