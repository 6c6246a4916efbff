/*
 * Resumes payment of an existing store goods order by posting an OrderContinuePayRequest and
 * returning the StoreGoodsBillAndGetPayResult parsed from the reply. setRequest must be called
 * before execution because doInBackground reads the field. The post runs inside a try that prints
 * any exception and leaves the result null. onPostExecute forwards whatever doInBackground
 * returned, null included, to the base class, which was given the listener.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.StoreGoodsBillAndGetPayResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.OrderContinuePayRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ContinuePayTask extends BaseApiTask<StoreGoodsBillAndGetPayResult> {

    /**
     * Holds the request that doInBackground posts; each setRequest call replaces it, so the last
     * one before execution is sent.
     */
    private OrderContinuePayRequest request;

    private Activity activity;

    public ContinuePayTask(Activity activity,
                           TaskListener<ResponseResult<StoreGoodsBillAndGetPayResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(OrderContinuePayRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Overridden only with the typed signature; the base class stores the listener.
     */
    @Override
    public void setListener(TaskListener<ResponseResult<StoreGoodsBillAndGetPayResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<StoreGoodsBillAndGetPayResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<StoreGoodsBillAndGetPayResult> listResponseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<StoreGoodsBillAndGetPayResult>>() {
            }.getType();
            // A failed call yields null, not a ResponseResult with an error code, because the
            // exception is caught and printed here.
            listResponseResult = ApiClient.post(activity, "/storeGoodsPayment/continuePay", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<StoreGoodsBillAndGetPayResult> listResponseResult) {
        super.onPostExecute(listResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
