/*
 * Lists coupons and pay types for a bill. The PayTypeStateRequest stored by setRequest is posted
 * to "/bill/listCouponAndPayTypeV7_4_0" with the caller's Activity. The reply is parsed as
 * ResponseResult<CouponAndPayTypeResult>. The other overrides only forward to BaseApiTask, which
 * holds the listener given to the constructor or to setListener.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CouponAndPayTypeResult;
import com.jalvonex.supercarstore.model.PayTypeStateRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 优惠券和支付方式列表
 */
public class CouponAndPayTypeListTask extends BaseApiTask<CouponAndPayTypeResult> {
    private Activity activity;
    /**
     * This is the body sent to the server. If setRequest was never called, null is passed to
     * ApiClient.post.
     */
    private PayTypeStateRequest request;

    public CouponAndPayTypeListTask(Activity activity, TaskListener<ResponseResult<CouponAndPayTypeResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;
    }

    /**
     * Set this before the task runs, because doInBackground reads the field when it runs.
     */
    public void setRequest(PayTypeStateRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public void setListener(TaskListener<ResponseResult<CouponAndPayTypeResult>> taskListener) {
        super.setListener(taskListener);
    }

    @Override
    protected ResponseResult<CouponAndPayTypeResult> doInBackground(String... strings) {
        // The string arguments reach only the base class. The request field is the sole input for
        // the post.
        super.doInBackground(strings);
        ResponseResult<CouponAndPayTypeResult> responseResult = null;
        try {
            // The TypeToken gives Gson the complete parameterised type, which a plain class
            // literal cannot express.
            Type tType = new TypeToken<ResponseResult<CouponAndPayTypeResult>>() {
            }.getType();

            responseResult = ApiClient.post(activity, "/bill/listCouponAndPayTypeV7_4_0", request, tType);

        } catch (Exception e) {

            // Any exception during the call is logged and swallowed, so the method returns null.
            e.printStackTrace();
        }

        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CouponAndPayTypeResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
