/*
 * Fetches the detail of a client's coupon from the server. A QueryClientDetailRequest is set on
 * the task before it runs, and doInBackground posts it with ApiClient. Gson turns the reply into a
 * ResponseResult holding a ClientCouponDetail, and onPostExecute passes that result up to the base
 * class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ClientCouponDetail;
import com.jalvonex.supercarstore.model.QueryClientDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 查询客户优惠券详情
 */
public class ClientCouponDetailTask extends BaseApiTask<ClientCouponDetail> {
    /**
     * Kept so doInBackground can pass it to ApiClient.post alongside the path and body.
     */
    private Activity activity;
    private QueryClientDetailRequest request;

    public ClientCouponDetailTask(Activity activity, TaskListener<ResponseResult<ClientCouponDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryClientDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ClientCouponDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ClientCouponDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ClientCouponDetail> result = null;
        try {
            // Built on each call; the anonymous subclass captures
            // ResponseResult<ClientCouponDetail> so the data field is parsed into a
            // ClientCouponDetail.
            Type type = new TypeToken<ResponseResult<ClientCouponDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/clientCoupon/detail", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ClientCouponDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
