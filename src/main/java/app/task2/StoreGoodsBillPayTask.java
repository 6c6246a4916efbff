/*
 * Posts a StoreGoodsBillPayRequest to /onlinePaymentBill/createStoreGoodsBillAndGetPayVoucher in a
 * single call and parses the reply as ResponseResult<StoreGoodsBillAndGetPayResult>. The request
 * is supplied through setRequest before the task runs. The result is passed to onPostExecute,
 * which defers to BaseApiTask. There is no retry: if the call throws, the result is null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.StoreGoodsBillAndGetPayResult;
import com.jalvonex.supercarstore.model.StoreGoodsBillPayRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 新增详情单并获取支付凭证
 */
public class StoreGoodsBillPayTask  extends BaseApiTask<StoreGoodsBillAndGetPayResult> {
    private Activity activity;
    /**
     * Null until setRequest is called, and read once in doInBackground.
     */
    private StoreGoodsBillPayRequest request;
    public StoreGoodsBillPayTask(final Activity activity, TaskListener<ResponseResult<StoreGoodsBillAndGetPayResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }
    public void setRequest(StoreGoodsBillPayRequest request)
    {
        this.request=request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<StoreGoodsBillAndGetPayResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<StoreGoodsBillAndGetPayResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<StoreGoodsBillAndGetPayResult> responseResult=null;
        try {
            // The anonymous TypeToken subclass keeps StoreGoodsBillAndGetPayResult as the argument
            // of ResponseResult.
            Type type = new TypeToken<ResponseResult<StoreGoodsBillAndGetPayResult>>(){}.getType();
            responseResult=ApiClient.post(activity, "/onlinePaymentBill/createStoreGoodsBillAndGetPayVoucher",request,type);
        } catch (Exception ex) {
            // Printed only; the null result is what reaches onPostExecute.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<StoreGoodsBillAndGetPayResult> responseResult) {
        super.onPostExecute(responseResult);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
