/*
 * Retrieves a purchase out-bill's detail by posting an InventoryRequest to
 * /purchaseOutBill/queryDetail. The reply is decoded into PurchaseOutDetail. The request must be
 * set through setRequest before the task runs, because the background step reads the field
 * directly. Any exception is printed and leaves the result null, which onPostExecute forwards to
 * the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * <p>采购出库单详情</p>
 */
public class PurchaseOutDetailTask extends BaseApiTask<PurchaseOutDetail> {

    /**
     * Null until setRequest is called. In that case null is posted as the body.
     */
    private InventoryRequest request;
    private Activity activity;

    public PurchaseOutDetailTask(Activity activity, TaskListener<ResponseResult<PurchaseOutDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(InventoryRequest request) {
        this.request = request;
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
        ResponseResult<PurchaseOutDetail> responseResult = null;
        try {
            // The anonymous subclass carries ResponseResult<PurchaseOutDetail> past erasure, so
            // the decoder knows the payload class.
            Type type = new TypeToken<ResponseResult<PurchaseOutDetail>>() {
            }.getType();
            String url = "/purchaseOutBill/queryDetail";
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            // Nothing is rethrown, so callers must treat null as failure.
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
