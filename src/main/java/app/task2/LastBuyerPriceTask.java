/*
 * Looks up a buyer's last price for an item. The caller sets a QueryLastBuyerPriceRequest with
 * setRequest, and the background step posts it to the item endpoint. The reply is returned as a
 * ResponseResult of QueryLastBuyerPriceResult. Only the request field and the stored Activity feed
 * the call; the string params are not read.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/***
 * 查询最后买家价格
 */
public class LastBuyerPriceTask extends
        BaseApiTask<QueryLastBuyerPriceResult> {
    /**
     * Filled by setRequest and posted as the body when the task runs, so it has to be set
     * beforehand.
     */
    private QueryLastBuyerPriceRequest request;
    private Activity activity;

    public LastBuyerPriceTask(Activity activity, TaskListener<ResponseResult<QueryLastBuyerPriceResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryLastBuyerPriceRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<QueryLastBuyerPriceResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<QueryLastBuyerPriceResult> doInBackground(String... params) {
        // Stays null if posting or decoding throws, and that null becomes the task's result.
        ResponseResult<QueryLastBuyerPriceResult> response = null;
        try {
            Type type = new TypeToken<ResponseResult<QueryLastBuyerPriceResult>>() {
            }.getType();
            // The Activity kept by the constructor is passed as the context for the network call,
            // together with the request and the captured result type.
            response = ApiClient.post(activity, "/item/queryLastBuyerPrice", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<QueryLastBuyerPriceResult> result) {
        super.onPostExecute(result);
    }
}
