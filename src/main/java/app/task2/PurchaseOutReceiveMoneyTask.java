/*
 * Posts the PurchaseOutPayRequest stored by setRequest to the purchase-out bill receive-money path
 * and parses the reply into a ResponseResult of PurchaseOutDetail. doInBackground takes no input
 * from its string arguments. The lifecycle overrides and setListener only call the superclass.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.PurchaseOutPayRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class PurchaseOutReceiveMoneyTask extends BaseApiTask<PurchaseOutDetail> {

    /**
     * Input for the receive-money call. It is null until setRequest runs, and it is passed on
     * unchecked.
     */
    private PurchaseOutPayRequest purchaseOutPayRequest;
    /**
     * Kept alongside the superclass copy so it can be handed to ApiClient.post as its first
     * argument.
     */
    private Activity activity;

    public PurchaseOutReceiveMoneyTask(Activity activity, TaskListener<ResponseResult<PurchaseOutDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(PurchaseOutPayRequest purchaseOutPayRequest) {
        this.purchaseOutPayRequest = purchaseOutPayRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    public void setListener(TaskListener<ResponseResult<PurchaseOutDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PurchaseOutDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<PurchaseOutDetail> result = null;
        try {
            // The anonymous TypeToken subclass preserves the generic type ResponseResult of
            // PurchaseOutDetail despite erasure.
            Type mType = new TypeToken<ResponseResult<PurchaseOutDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/purchaseOutBill/receiveMoney", purchaseOutPayRequest, mType);
        } catch (Exception e) {
            // Any exception is printed and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
        super.onPostExecute(result);

    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

}
